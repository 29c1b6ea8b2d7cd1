package cn.uc.gamesdk.update.net.request.data;

import org.json.JSONObject;

/** The data part of a request to the server. */
public abstract class RequestData {
    public abstract JSONObject buildData();
}
