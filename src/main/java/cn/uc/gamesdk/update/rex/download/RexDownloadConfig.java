package cn.uc.gamesdk.update.rex.download;

/** Settings of the resource download. */
public class RexDownloadConfig {
    /** Connect and read timeout of the network calls in ms; -1 (or any value up to 0) for none. */
    public static int timeout = -1;
}
