/*
 * Writes the update's records to a private SharedPreferences file, with one key per setter, each
 * saved as soon as it is set.
 */
package cn.uc.gamesdk.update.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.gamesdk.global.GlobalVars;

/** What the resource update records in SharedPreferences. */
public class UpdateTimeStore {
    public static final String PREFS_NAME = "ucgamesdk_update";
    public static final String KEY_PROJECT_SIZE = "project_size";
    public static final String KEY_UPDATED_PACK_NAME = "updated_pack_name";
    public static final String KEY_LAST_CHECK_TIME = "last_check_time";

    /**
     * Needs GlobalVars.context to be set first. Each call opens a fresh editor, so one write never
     * carries another's changes.
     */
    private static SharedPreferences.Editor edit() {
        return GlobalVars.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
    }

    public static void setProjectSize(long size) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        edit().putLong(KEY_PROJECT_SIZE, size).commit();
    }

    public static void setUpdatedPackName(String packName) {
        edit().putString(KEY_UPDATED_PACK_NAME, packName).commit();
    }

    public static void setLastCheckTime(long time) {
        edit().putLong(KEY_LAST_CHECK_TIME, time).commit();
    }
}
