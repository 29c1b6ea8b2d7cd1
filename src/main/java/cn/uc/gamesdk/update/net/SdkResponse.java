/*
 * Turns the server's reply into a fixed result. parse reads code, message and data from the reply
 * text, and failed stands for a call that got no usable reply. SdkServerClient makes both kinds,
 * and callers check isSuccess before reading data.
 */
package cn.uc.gamesdk.update.net;

import org.json.JSONException;
import org.json.JSONObject;

/** The server's reply {"code", "message", "data"}; code 0 with data is a success. */
public class SdkResponse {
    private final String rawResponse;
    private final boolean success;
    private final String message;
    private final JSONObject data;

    private SdkResponse(String rawResponse, boolean success, String message, JSONObject data) {
        this.rawResponse = rawResponse;
        this.success = success;
        this.message = message;
        this.data = data;
    }

    static SdkResponse failed(String message) {
        // No reply text exists here, so getRawResponse returns null for these.
        return new SdkResponse(null, false, message, null);
    }

    static SdkResponse parse(String raw) {
        try {
            JSONObject json = new JSONObject(raw);
            JSONObject data = json.optJSONObject("data");
            // Success needs both code 0 and an object under "data", so {"code":0} alone fails. A
            // missing "code" throws and lands in the catch.
            return new SdkResponse(raw, json.getInt("code") == 0 && data != null, json.optString("message"), data);
        } catch (JSONException e) {
            // Text that isn't JSON, or that lacks a code, keeps the raw text together with the
            // parser's message.
            return new SdkResponse(raw, false, "bad response: " + e.getMessage(), null);
        }
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Null for failed and unparsable replies; otherwise the "data" object, typed as Object.
     */
    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
