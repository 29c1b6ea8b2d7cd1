package cn.uc.gamesdk.global;

/**
 * Types handed to GlobalVars.libListener.
 */
public class LibCallBackType {
    /** The local ucid history should be fetched from the server and stored locally. */
    public static final String SYNC_UCIDHISTORY_REMOTE = "sync_ucidhistory_remote";
}
