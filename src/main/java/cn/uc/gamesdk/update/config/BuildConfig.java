package cn.uc.gamesdk.update.config;

public class BuildConfig {
    /** The module tag that goes last into Logger.error. */
    public static final String LOG_FLAG = "update_3.3.9";
}
