package cn.uc.gamesdk.update.net.request.data;

import org.json.JSONException;
import org.json.JSONObject;

/** update.package.down: the server's file of a node, and the name it is saved under. */
public class DownloadRequest extends RequestData {
    private String fileName;
    private String file;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFile(String file) {
        this.file = file;
    }

    @Override
    public JSONObject buildData() {
        try {
            return new JSONObject().put("file", file).put("fileName", fileName);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
