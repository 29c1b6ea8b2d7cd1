/*
 * Sends one service call. It builds the request, Base64-encodes its JSON, posts it to the module
 * address from ServerUrls and parses the reply. Any error or non-200 status becomes a failed
 * SdkResponse instead of an exception, and the connection is disconnected in every case.
 */
package cn.uc.gamesdk.update.net;

import cn.uc.gamesdk.update.net.request.data.RequestData;
import cn.uc.gamesdk.update.util.FileUtil;
import cn.uc.gamesdk.update.util.codec.RequestCodec;
import cn.uc.gamesdk.update.util.download.FileDownloader;

import java.net.HttpURLConnection;

/** Posts requests to the server's module that the service name begins with. */
public class SdkServerClient {

    /** The server's response; a failed one when the server can't be reached. */
    public static SdkResponse request(String service, RequestData data, String clientVersion) {
        SdkRequest request = new SdkRequest(service, clientVersion);
        request.setData(data);
        // The module is the text before the first dot: "update.match.check" gives "update", and a
        // name with no dot is used whole.
        String module = service.substring(0, service.indexOf('.') < 0 ? service.length() : service.indexOf('.'));
        HttpURLConnection conn = null;
        try {
            // With no server set, getServiceUrl returns null and the URL can't be built; the catch
            // turns that into a failed response.
            conn = FileDownloader.post(ServerUrls.getServiceUrl(module), RequestCodec.encode(request.toString()));
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return SdkResponse.failed("HTTP " + conn.getResponseCode());
            }
            return SdkResponse.parse(FileUtil.readStream(conn.getInputStream()));
        } catch (Exception e) {
            return SdkResponse.failed(String.valueOf(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
