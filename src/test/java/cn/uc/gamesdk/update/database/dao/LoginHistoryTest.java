/*
 * Exercises the login-history store and the per-game record store under Robolectric, starting each
 * test from TestEnv.setUp(true) with the two DAOs taken from ConfigManager. login() builds
 * GameVersion entries that are written through history, and play() links an account to a game by
 * setting GlobalVars before calling games.saveLastLogin. column() reads raw ucid_history columns
 * from store 0 or 1 directly through SQLite, so tests can check what was stored and not only what
 * the DAO returns. The DAOs read static GlobalVars state, so each test sets the globals it needs
 * before calling them.
 */
package cn.uc.gamesdk.update.database.dao;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.update.TestEnv;
import cn.uc.gamesdk.update.database.ConfigManager;
import cn.uc.gamesdk.update.model.GameVersion;
import cn.uc.gamesdk.update.model.UcidGameRecord;
import cn.uc.gamesdk.update.util.crypto.CipherCodec;
import cn.uc.gamesdk.update.util.crypto.EncryptionUtil;
import cn.uc.gamesdk.update.util.crypto.PasswordCipher;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoginHistoryTest {
    private UcidHistoryDao history;
    private UcidGameidDao games;

    @Before
    public void setUp() {
        TestEnv.setUp(true);
        history = ConfigManager.getUcidHistoryDao();
        games = ConfigManager.getUcidGameidDao();
    }

    /**
     * Sets only the four fields these tests need; every other GameVersion field keeps its default.
     */
    private static GameVersion login(String account, String password, boolean random, long time) {
        GameVersion g = new GameVersion();
        g.setAccount(account);
        g.setPassword(password);
        g.setRandomPassword(random);
        g.setLoginTime(time);
        return g;
    }

    private void play(String account, int gameId) {
        // The loop spins until System.currentTimeMillis() moves past the value read on entry, so
        // back-to-back plays differ in time; oneEntryPerAccountWithItsLatestGame relies on game
        // 200 being later than game 100.
        for (long now = System.currentTimeMillis(); now == System.currentTimeMillis();) {
            // each play gets its own login time
        }
        // saveLastLogin takes only the account, so the game id and name come from these globals
        // and must be set before the call.
        GlobalVars.ucAccount = account;
        GlobalVars.gameParam = new GlobalVars.GameParam(gameId);
        GlobalVars.gameName = "Game" + gameId;
        assertTrue(games.saveLastLogin(account));
    }

    /**
     * The store argument picks the database TestEnv.db opens; the tests use 0 and 1. Returns null
     * when no row has the account, and closes both the cursor and the database, so each call opens
     * a fresh connection.
     */
    private static String column(int store, String column, String account) {
        SQLiteDatabase db = TestEnv.db(store);
        Cursor c = db.rawQuery("select " + column + " from ucid_history where account = ?", new String[] { account });
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
            db.close();
        }
    }

    @Test
    public void recordsAndListsLoginsNewestFirstWithTheirGame() {
        // alice's random password goes in through save and bob's plain one through upsert; play
        // then ties alice to game 100.
        assertTrue(history.save(login("alice", "secret", true, 1000)));
        assertTrue(history.upsert("bob", login("bob", "bobpw", false, 2000)));
        play("alice", 100);

        ArrayList<GameVersion> list = history.getLoginHistories();
        assertEquals(2, list.size());
        // bob's login time of 2000 puts him ahead of alice at 1000, because the list is newest
        // first.
        assertEquals("bob", list.get(0).getAccount());
        assertEquals("bobpw", list.get(0).getPassword());
        GameVersion alice = list.get(1);
        assertEquals("secret", alice.getDecryptedPassword());
        // For a random-password entry, getPassword returns the EncryptionUtil.encode(1, ...) form
        // and getDecryptedPassword returns the plain text.
        assertEquals(EncryptionUtil.encode(1, "secret"), alice.getPassword());
        assertEquals(100, alice.getGameId());
        assertEquals("Game100", alice.getGameName());
        assertEquals(2, history.getHistoryCount());
        assertEquals("bob", history.getFirstHistory().getAccount());
        // The last login time is the larger of 1000 and 2000.
        assertEquals(2000, history.getLastLoginTime());
    }

    @Test
    public void randomPasswordIsStoredInCipherFormAndPlainOneAsGiven() {
        history.save(login("alice", "secret", true, 1000));
        history.save(login("bob", "bobpw", false, 1000));
        String stored = column(1, "p2", "alice");
        assertNotEquals("secret", stored);
        assertTrue(PasswordCipher.isEncrypted(stored));
        // The expected value is computed with the same cipher and CipherCodec steps, so the test
        // does not depend on the literal cipher text.
        assertEquals(CipherCodec.convert(PasswordCipher.encrypt("secret")), stored);
        assertEquals("bobpw", column(1, "p2", "bob"));

        GameVersion bob = history.findByAccount("bob");
        bob.setPassword("newpw");
        bob.setRandomPassword(true);
        // Switching bob to a random password changes one row, and the new value then reads back in
        // decrypted form.
        assertEquals(1, history.updateRandomPassword(bob, true));
        assertEquals("newpw", history.findByAccount("bob").getDecryptedPassword());
    }

    @Test
    public void oneEntryPerAccountWithItsLatestGame() {
        history.save(login("alice", "pw", false, 1000));
        // Two games for one account still give one history row, and it carries the later game,
        // 200.
        play("alice", 100);
        play("alice", 200);
        ArrayList<GameVersion> list = history.getLoginHistories();
        assertEquals(1, list.size());
        assertEquals(200, list.get(0).getGameId());
        assertEquals(1, history.getRecordCount());
    }

    @Test
    public void defaultAccountComesFirstAndIsAddedOnlyToTheFullList() {
        history.save(login("alice", "pw", false, 1000));
        history.save(login("bob", "pw", false, 2000));
        // defaultUcid moves a stored account to the front even though bob's login time is later.
        GlobalVars.defaultUcid = "alice";
        assertEquals("alice", history.getLoginHistories().get(0).getAccount());

        // An account with no stored row is still put first, which grows the list from 2 to 3.
        GlobalVars.defaultUcid = "carol";
        ArrayList<GameVersion> list = history.getLoginHistories();
        assertEquals(3, list.size());
        assertEquals("carol", list.get(0).getAccount());

        GlobalVars.defaultUcid = "carol";
        // carol appears in the list but has no row, so findByAccount returns null.
        assertNull(history.findByAccount("carol"));
        assertEquals("carol", history.getLoginHistories().get(0).getAccount());
    }

    @Test
    public void deletedRowsAreHiddenAndDeleteRemovesTheRow() {
        history.save(login("alice", "pw", false, 1000));
        history.save(login("bob", "pw", false, 2000));
        // markDeleted needs only the account; it sets status to "D" and keeps the row.
        assertEquals(1, history.markDeleted(login("bob", null, false, 0)));
        assertEquals("D", column(1, "status", "bob"));
        assertNull(history.findByAccount("bob"));
        assertEquals(1, history.getLoginHistories().size());
        // getHistoryCount skips rows marked deleted, but getRecordCount counts them, giving 1 and
        // 2.
        assertEquals(1, history.getHistoryCount());
        assertEquals(2, history.getRecordCount());

        // delete removes alice's row outright, leaving only bob's marked row: history count 0,
        // record count 1.
        history.delete(login("alice", null, false, 0));
        assertEquals(0, history.getHistoryCount());
        assertEquals(1, history.getRecordCount());
    }

    @Test
    public void emptyAccountChangesNothing() {
        history.save(login("alice", "pw", false, 1000));
        // Every write path refuses an empty account: each returns 0 or false, and the last login
        // time stays 1000.
        GameVersion empty = login("", "pw", false, 5000);
        assertEquals(0, history.update(empty));
        assertEquals(0, history.markDeleted(empty));
        assertEquals(0, history.updateRandomPassword(empty, true));
        assertEquals(0, history.updateEncrypted(empty, 1));
        // A new UcidGameRecord has no account set.
        assertEquals(0, games.updateHistory(new UcidGameRecord(), 1));
        assertFalse(games.saveLastLogin(""));
        assertEquals(1000, history.getLastLoginTime());
    }

    @Test
    public void migratePasswordsFillsTheEmptyColumnOnBothDatabases() {
        String stored = CipherCodec.convert(PasswordCipher.encrypt("plain"));
        // Both stores get three rows. 'copy' has a random password and an empty p2. 'encode' has
        // cipher text in password with the plain flag and an empty p2. 'back' has an empty
        // password and cipher text in p2.
        for (int store = 0; store < 2; store++) {
            SQLiteDatabase db = TestEnv.db(store);
            db.execSQL("insert into ucid_history (account, password, p2, is_random_password, status) values "
                    + "('copy', 'rnd', '', 1, 'A'), ('encode', ?, '', 0, 'A'), ('back', '', ?, 1, 'A')",
                    new Object[] { stored, stored });
            db.close();
        }
        // A single call has to update both databases.
        history.migratePasswords();
        for (int store = 0; store < 2; store++) {
            // For copy, the random password is copied into p2 unchanged. For encode, it is
            // decrypted and re-encoded with EncryptionUtil. For back, p2 is copied into password.
            assertEquals("rnd", column(store, "p2", "copy"));
            assertEquals(EncryptionUtil.encode(1, "plain"), column(store, "p2", "encode"));
            assertEquals(stored, column(store, "password", "back"));
        }
    }

    @Test
    public void withoutExternalStorageTheInternalDatabaseServes() {
        // With external storage unmounted, isRemoteAvailable is false and the DAOs use the
        // internal database.
        TestEnv.mount(false);
        assertFalse(history.isRemoteAvailable());
        history.save(login("alice", "secret", true, 1000));
        play("alice", 100);
        assertEquals("secret", history.getFirstHistory().getDecryptedPassword());
        assertEquals(1, history.getHistoryCount());
        // While unmounted, the game record from play is found in store 0.
        assertEquals(1, games.queryHistories(0).size());
        history.clearAll();
        games.clearAll();
        assertEquals(0, history.getRecordCount());
        assertEquals(0, games.queryHistories(1).size());
    }

    @Test
    public void gameRecordsAreSavedOncePerGameAndWrittenToTheStoreGiven() {
        // With an empty game name, saveLastLogin saves nothing and returns false.
        GlobalVars.gameName = "";
        assertFalse(games.saveLastLogin("player"));
        play("player", 100);
        // Playing the same game twice keeps one record, in store 1 only.
        play("player", 100);
        assertEquals(1, games.queryHistories(1).size());
        assertEquals(0, games.queryHistories(0).size());

        UcidGameRecord r = games.queryHistories(1).get(0);
        // insertHistory and updateHistory write to the store named by their second argument, here
        // 0.
        assertTrue(games.insertHistory(r, 0));
        r.setGameName("Renamed");
        assertEquals(1, games.updateHistory(r, 0));
        assertEquals("Renamed", games.queryHistories(0).get(0).getGameName());
        // Here clearAll empties store 0 and leaves the record in store 1.
        games.clearAll();
        assertEquals(0, games.queryHistories(0).size());
        assertEquals(1, games.queryHistories(1).size());
    }
}
