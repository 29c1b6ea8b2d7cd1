/*
 * Central access point for the update module's persistence: one shared instance of each DAO and
 * rex store, created when the class loads, plus the ucid history state read from private shared
 * preferences. Because the DAOs are static singletons, every caller works on the same objects, and
 * all of them serialize database work on BaseDao's common lock.
 */
package cn.uc.gamesdk.update.database;

import android.content.Context;

import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.update.data.store.NodeTaskStore;
import cn.uc.gamesdk.update.data.store.ProjectStore;
import cn.uc.gamesdk.update.data.store.RexFileStore;
import cn.uc.gamesdk.update.data.store.RexNodeStore;
import cn.uc.gamesdk.update.database.dao.AccountInfoDao;
import cn.uc.gamesdk.update.database.dao.UcidGameidDao;
import cn.uc.gamesdk.update.database.dao.UcidHistoryDao;

/** Hands out the module's DAOs and stores, and its stored settings. */
public class ConfigManager {
    public static final String PREFS_NAME = "ucgamesdk_config";
    public static final String KEY_UCID_HISTORY_STATE = "ucid_history_state";

    /**
     * Eagerly created singleton, so getInstance never returns null.
     */
    private static final ConfigManager instance = new ConfigManager();
    private static final AccountInfoDao accountInfoDao = new AccountInfoDao();
    private static final UcidHistoryDao ucidHistoryDao = new UcidHistoryDao();
    private static final UcidGameidDao ucidGameidDao = new UcidGameidDao();
    /**
     * The stores share the internal database file with the DAOs and hold no state beyond BaseDao's
     * statics.
     */
    private static final ProjectStore projectStore = new ProjectStore();
    private static final NodeTaskStore nodeTaskStore = new NodeTaskStore();
    private static final RexNodeStore rexNodeStore = new RexNodeStore();
    private static final RexFileStore rexFileStore = new RexFileStore();

    public static ConfigManager getInstance() {
        return instance;
    }

    /** The stored ucid history state; 0 until another value is stored. */
    public int getUcidHistoryState() {
        // Reads GlobalVars.context on each call, so it must be set before this is used; a missing
        // key gives 0.
        return GlobalVars.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_UCID_HISTORY_STATE, 0);
    }

    public static AccountInfoDao getAccountInfoDao() {
        return accountInfoDao;
    }

    public static UcidHistoryDao getUcidHistoryDao() {
        return ucidHistoryDao;
    }

    public static UcidGameidDao getUcidGameidDao() {
        return ucidGameidDao;
    }

    public static ProjectStore getProjectStore() {
        return projectStore;
    }

    public static NodeTaskStore getNodeTaskStore() {
        return nodeTaskStore;
    }

    public static RexNodeStore getRexNodeStore() {
        return rexNodeStore;
    }

    public static RexFileStore getRexFileStore() {
        return rexFileStore;
    }
}
