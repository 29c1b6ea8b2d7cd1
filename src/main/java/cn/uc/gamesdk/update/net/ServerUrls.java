package cn.uc.gamesdk.update.net;

/** The update server's address: a setting that the game app (or a test) gives. */
public class ServerUrls {
    private static String serverUrl;

    /** The server's base address, such as "http://host:port". */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    /** The address of a module's services; null while no server is set. */
    public static String getServiceUrl(String module) {
        return serverUrl == null ? null : serverUrl + "/" + module;
    }
}
