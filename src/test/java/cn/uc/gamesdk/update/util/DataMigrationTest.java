/*
 * Tests how DataMigration.migrate and SyncUcidGameid reconcile three account tables (login
 * history, per-game records and account infos) between store 0 and store 1. Each test seeds rows
 * through the DAOs, runs a migration, and compares each store's rows flattened to text maps. setUp
 * installs a listener that records every library callback as "code:data" in calls. It also clears
 * DataMigration's static migrated flag, which makes later migrate calls in the same process do
 * nothing.
 */
package cn.uc.gamesdk.update.util;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LibCallBackType;
import cn.uc.gamesdk.update.TestEnv;
import cn.uc.gamesdk.update.database.ConfigManager;
import cn.uc.gamesdk.update.database.dao.AccountInfoDao;
import cn.uc.gamesdk.update.database.dao.SyncUcidGameid;
import cn.uc.gamesdk.update.database.dao.UcidGameidDao;
import cn.uc.gamesdk.update.database.dao.UcidHistoryDao;
import cn.uc.gamesdk.update.model.AccountInfo;
import cn.uc.gamesdk.update.model.GameVersion;
import cn.uc.gamesdk.update.model.UcidGameRecord;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DataMigrationTest {
    private final UcidHistoryDao history = ConfigManager.getUcidHistoryDao();
    private final UcidGameidDao games = ConfigManager.getUcidGameidDao();
    private final AccountInfoDao infos = ConfigManager.getAccountInfoDao();
    /**
     * Callbacks in arrival order; tests assert both their count and their text.
     */
    private final ArrayList<String> calls = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp(true);
        // Without this reset, only the first test run in the process would migrate, and the other
        // tests would see no copying and no callback.
        Field migrated = DataMigration.class.getDeclaredField("migrated");
        migrated.setAccessible(true);
        migrated.setBoolean(null, false);
        GlobalVars.libListener = new UCCallbackListener<String>() {
            public void callback(int code, String data) {
                calls.add(code + ":" + data);
            }
        };
    }

    /**
     * Writes one row per table for the account into the given store. Password, game name and
     * version are derived from time, so a row shows which copy survived: time 3000 gives "pw3000",
     * "name3000" and version 3000. The game id is always 100.
     */
    private void seed(String account, long time, int store) {
        GameVersion g = new GameVersion();
        g.setAccount(account);
        g.setPassword("pw" + time);
        g.setLoginTime(time);
        g.setStatus("A");
        history.insertInto(g, store);
        UcidGameRecord r = new UcidGameRecord();
        r.setAccount(account);
        r.setGameId(100);
        r.setGameName("name" + time);
        r.setLastLoginTime(time);
        games.insertHistory(r, store);
        AccountInfo info = new AccountInfo();
        info.setAccount(account);
        info.setVersion(time);
        infos.insertAccountInfo(info, store);
    }

    /** Every row of the three tables in a store, as text keyed by table and account. */
    private TreeMap<String, String> rows(int store) {
        // The prefixes h:, g: and a: keep the three tables apart in one sorted map, so two stores
        // compare equal only if every table matches. Game keys also carry the game id because one
        // account can have several games.
        TreeMap<String, String> rows = new TreeMap<String, String>();
        for (GameVersion g : history.getAllHistories(store)) {
            rows.put("h:" + g.getAccount(), g.getLoginTime() + "," + g.getPassword() + "," + g.getStatus());
        }
        for (UcidGameRecord r : games.queryHistories(store)) {
            rows.put("g:" + r.getAccount() + ":" + r.getGameId(), r.getLastLoginTime() + "," + r.getGameName());
        }
        for (AccountInfo info : infos.getAccountInfos(store)) {
            rows.put("a:" + info.getAccount(), String.valueOf(info.getVersion()));
        }
        return rows;
    }

    /**
     * Stores the history state in the same preferences that ConfigManager reads; the listener test
     * shows that any stored state stops the callback.
     */
    private void setState(int state) {
        GlobalVars.context.getSharedPreferences(ConfigManager.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(ConfigManager.KEY_UCID_HISTORY_STATE, state).commit();
    }

    @Test
    public void migrateLeavesBothStoresWithTheNewerRecords() {
        seed("local", 1000, 0);
        seed("remote", 1000, 1);
        seed("newerLocal", 3000, 0);
        seed("newerLocal", 2000, 1);
        seed("newerRemote", 2000, 0);
        seed("newerRemote", 3000, 1);
        // The "D" status set here must reach both stores, as the h:remote assertion checks.
        history.markDeleted(history.findByAccount("remote"));

        DataMigration.migrate(GlobalVars.context);

        TreeMap<String, String> internal = rows(0);
        assertEquals(internal, rows(1));
        // 4 accounts (local, remote, newerLocal, newerRemote) × 3 tables = 12 rows, identical in
        // both stores.
        assertEquals(12, internal.size());
        assertEquals("3000,pw3000,A", internal.get("h:newerLocal"));
        assertEquals("3000,name3000", internal.get("g:newerRemote:100"));
        assertEquals("3000", internal.get("a:newerRemote"));
        assertTrue(internal.get("h:remote").endsWith(",D"));
        // Exactly one callback is expected, code -2 with the remote-history sync type.
        assertEquals("[-2:" + LibCallBackType.SYNC_UCIDHISTORY_REMOTE + "]", calls.toString());
    }

    @Test
    public void secondMigrateInTheSameProcessDoesNothing() {
        DataMigration.migrate(GlobalVars.context);
        seed("late", 1000, 0);
        DataMigration.migrate(GlobalVars.context);
        // The "late" row seeded after the first run never reaches store 1, and no second callback
        // follows.
        assertTrue(rows(1).isEmpty());
        assertEquals(1, calls.size());
    }

    @Test
    public void listenerIsNotCalledOnceAHistoryStateIsStored() {
        setState(1);
        DataMigration.migrate(GlobalVars.context);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void withoutExternalStorageNothingIsCopied() {
        seed("local", 1000, 0);
        // Reports external storage as absent for this run only; it is mounted again before the
        // assertions read store 1.
        TestEnv.mount(false);
        DataMigration.migrate(GlobalVars.context);
        TestEnv.mount(true);
        assertTrue(rows(1).isEmpty());
        assertEquals(3, rows(0).size());
        assertEquals(1, calls.size());
    }

    @Test
    public void equalVersionsAreLeftAndEachGameIsItsOwnItem() {
        // Both stores hold game 100 at login time 1000, so neither copy replaces the other; game
        // 200 exists only in store 1 and is copied to store 0.
        seed("same", 1000, 0);
        UcidGameRecord r = new UcidGameRecord();
        r.setAccount("same");
        r.setGameId(100);
        r.setGameName("other");
        r.setLastLoginTime(1000);
        games.insertHistory(r, 1);
        r.setGameId(200);
        games.insertHistory(r, 1);

        new SyncUcidGameid().sync();

        assertEquals("1000,name1000", rows(0).get("g:same:100"));
        assertEquals("1000,other", rows(1).get("g:same:100"));
        assertEquals("1000,other", rows(0).get("g:same:200"));
    }
}
