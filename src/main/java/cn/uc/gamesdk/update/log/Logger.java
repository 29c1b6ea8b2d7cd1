package cn.uc.gamesdk.update.log;

import android.util.Log;

import cn.uc.gamesdk.update.database.ErrorLogger;

/**
 * Writes to android.util.Log; errors with a code are also kept by ErrorLogger until it flushes.
 */
public class Logger {

    public static void debug(String tag, String method, String message) {
        Log.d(tag, method + ": " + message);
    }

    public static void info(String tag, String method, String message) {
        Log.i(tag, method + ": " + message);
    }

    public static void warn(String tag, String method, String message) {
        Log.w(tag, method + ": " + message);
    }

    public static void error(String tag, String method, String message) {
        Log.e(tag, method + ": " + message);
    }

    public static void error(String tag, String method, String type, String message, Exception e, int code,
            String module) {
        String line = module + "|" + code + "|" + type + "|" + tag + "." + method + "|" + message;
        if (e != null) {
            line = line + "|" + Log.getStackTraceString(e);
        }
        Log.e(tag, line);
        ErrorLogger.add(line);
    }

    /** Marks the entry ("enter") and end ("cost") of a step. */
    public static void stat(String tag, String method, String type, String message) {
        Log.i(tag, method + " [" + type + "] " + message);
    }
}
