/*
 * Builds the JSON body of a server request from the service name, the client version and optional
 * data. SdkServerClient turns it into text through toString and then encodes it.
 */
package cn.uc.gamesdk.update.net;

import cn.uc.gamesdk.update.net.request.data.RequestData;

import org.json.JSONException;
import org.json.JSONObject;

/** A request to the server: {"service", "clientVersion", "data"}. */
public class SdkRequest {
    private final String service;
    private final String clientVersion;
    private RequestData data;

    public SdkRequest(String service, String clientVersion) {
        this.service = service;
        this.clientVersion = clientVersion;
    }

    public void setData(RequestData data) {
        this.data = data;
    }

    /** The request as JSON text. */
    @Override
    public String toString() {
        try {
            // Without data an empty object is sent, so the "data" key is always present.
            return new JSONObject().put("service", service).put("clientVersion", clientVersion)
                    .put("data", data == null ? new JSONObject() : data.buildData()).toString();
        } catch (JSONException e) {
            // Wraps the checked JSONException so that toString can keep its signature.
            throw new IllegalStateException(e);
        }
    }
}
