/*
 * Reads and writes the ucid_game table, which holds account, game id, game name and last login
 * time. Source or destination 0 selects the internal database, and other values go to BaseDao
 * methods. UcidGameRecord values are mapped to and from ContentValues. The sync class pulls lists
 * with queryHistories and pushes rows with insertHistory and updateHistory. saveLastLogin records
 * the current global login and game as an update, falling back to an insert when no row matched.
 */
package cn.uc.gamesdk.update.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.update.config.BuildConfig;
import cn.uc.gamesdk.update.database.BaseDao;
import cn.uc.gamesdk.update.log.Logger;
import cn.uc.gamesdk.update.model.UcidGameRecord;
import cn.uc.gamesdk.update.util.StringUtil;

import java.util.ArrayList;

public class UcidGameidDao extends BaseDao {
    private static final String TAG = "UcidGameidDao";
    public static final String TABLE_UCID_GAME = "ucid_game";
    public static final String LAST_LOGIN_TABLE = "ucgameidlastlogin";

    public static final class Columns implements BaseColumns {
        /**
         * Table column: uc account.
         */
        public static final String ACCOUNT = "account";

        /**
         * Table column: game id.
         */
        public static final String GAME_ID = "game_id";

        /**
         * Table column: game name.
         */
        public static final String GAME_NAME = "game_name";

        /**
         * Table column: last login time.
         */
        public static final String LAST_LOGIN_TIME = "last_login_time";

        private Columns() {
        }
    }

    /**
     * Every column of a record is fetched. Values are read back by column name, so the order here
     * does not matter.
     */
    private static String[] COLUMNS = { Columns.ACCOUNT, Columns.GAME_ID, Columns.GAME_NAME, Columns.LAST_LOGIN_TIME };

    /**
     * For example, "account" becomes "ucid_game.account account".
     */
    public static String qualifiedColumnWithAlias(String column) {
        return qualifiedColumnAs(column, column);
    }

    public static String qualifiedColumnAs(String column, String alias) {
        return TABLE_UCID_GAME + "." + column + " " + alias;
    }

    public static String qualifiedColumn(String column) {
        return TABLE_UCID_GAME + "." + column;
    }

    /**
     * A null record yields null values, which insertHistory passes on to insertRowIn unchanged.
     */
    private ContentValues toContentValues(UcidGameRecord ur) {

        ContentValues cv = null;
        if (ur != null) {
            cv = new ContentValues();
            cv.put(Columns.ACCOUNT, ur.getAccount());
            cv.put(Columns.GAME_ID, ur.getGameId());
            cv.put(Columns.GAME_NAME, ur.getGameName());
            cv.put(Columns.LAST_LOGIN_TIME, ur.getLastLoginTime());
        }
        return cv;
    }

    /**
     * Checks that the given account and the current login and game data are present.
     */
    private boolean isLoginReady(String account) {
        // The argument is checked only for emptiness. The current login account must be non-empty,
        // and gameParam must be set with a non-zero game id. The game name must also be non-empty.
        return !StringUtil.isEmpty(account) && GlobalVars.curLoginVo.getAccount().length() != 0
                && GlobalVars.gameParam != null && GlobalVars.gameParam.getGameId() != 0 && GlobalVars.gameName != null
                && GlobalVars.gameName.length() != 0;
    }

    /**
     * Builds the values from global state, not from the argument. The stored account is
     * GlobalVars.ucAccount, and the time is the current wall clock in milliseconds. Returns null
     * when the login is not ready.
     */
    private ContentValues buildCurrentValues(String account) {

        ContentValues cv = null;

        if (isLoginReady(account)) {
            cv = new ContentValues();
            cv.put(Columns.ACCOUNT, GlobalVars.ucAccount);
            cv.put(Columns.GAME_ID, GlobalVars.gameParam.getGameId());
            cv.put(Columns.GAME_NAME, GlobalVars.gameName);
            cv.put(Columns.LAST_LOGIN_TIME, System.currentTimeMillis());
        }
        return cv;
    }

    public ArrayList<UcidGameRecord> queryHistories(int source) {
        // Holds dbLock for the whole read so other holders of the lock cannot interleave with it.
        synchronized (dbLock) {
            ArrayList<UcidGameRecord> urIt = new ArrayList<UcidGameRecord>();
            Cursor cursor = null;

            // Any source other than 0 reads the external database.
            try {
                // Source 0 reads the internal database and any other value the external one.
                SQLiteDatabase db = source == 0 ? this.getInternalReadDb() : this
                        .getExternalReadDb();
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables(TABLE_UCID_GAME);
                // No selection, grouping or order is given, so every row comes back in the
                // database's own order.
                cursor = qb.query(db, COLUMNS, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    UcidGameRecord ur = new UcidGameRecord();
                    ur.setAccount(
                            cursor.getString(cursor
                                    .getColumnIndex(UcidGameidDao.Columns.ACCOUNT)));
                    ur.setGameId(
                            cursor.getInt(cursor
                                    .getColumnIndex(UcidGameidDao.Columns.GAME_ID)));
                    ur.setGameName(
                            cursor.getString(cursor
                                    .getColumnIndex(UcidGameidDao.Columns.GAME_NAME)));
                    ur.setLastLoginTime(
                            cursor.getLong(cursor
                                    .getColumnIndex(UcidGameidDao.Columns.LAST_LOGIN_TIME)));
                    urIt.add(ur);
                }
            } catch (Exception e) {
                Logger.error(TAG, "getUcidGameidHistories", "DB",
                        "\u67e5\u8be2\u64cd\u4f5c\u5f02\u5e38@UcidGameidDao", e,
                        2, BuildConfig.LOG_FLAG);
            } finally {
                // The cursor is null when opening the database or running the query threw.
                // Otherwise it is closed even after an error.
                if (cursor != null) {
                    cursor.close();
                }
            }
            return urIt;

        }
    }

    public boolean insertHistory(UcidGameRecord record, int destination) {
        ContentValues cv = this.toContentValues(record);
        // The destination is passed straight to insertRowIn, and its boolean result is returned.
        return insertRowIn(cv, TABLE_UCID_GAME, destination);

    }

    /**
     * 以账号名和游戏id为查询关键字
     * 
     * @param record
     * @param destination
     * @return
     */
    public int updateHistory(UcidGameRecord record, int destination) {
        // A null record throws here. A null or empty account makes the method return 0 without
        // touching the database.
        String account = record.getAccount();
        int gameId = record.getGameId();
        if (account != null && account.length() != 0) {
            ContentValues cv = this.toContentValues(record);
            // The account is quoted and escaped, and the int game id is appended as is. For
            // example, account ab and game 7 give account='ab' and game_id=7.
            String where = Columns.ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account) + " and " + Columns.GAME_ID
                    + "=" + gameId;

            // Returns the row count from updateRowsIn.
            return this.updateRowsIn(cv, where, TABLE_UCID_GAME, destination);
        } else {
            return 0;
        }

    }

    /**
     * Returns false for an empty account or when the login state is not ready, and nothing is
     * written in either case.
     */
    public boolean saveLastLogin(String account) {
        boolean success = false;
        if (!StringUtil.isEmpty(account)) {
            ContentValues cv = buildCurrentValues(account);
            if (cv != null) {
                // The row is matched by the account argument and the current global game id.
                String where = Columns.ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account) + " and "
                        + Columns.GAME_ID + "=" + GlobalVars.gameParam.getGameId();
                // The update goes through updateRows, with no destination given. The fallback
                // insert always targets destination 1.
                int result = updateRows(cv, where, TABLE_UCID_GAME);
                // For example, 2 updated rows give true without an insert. 0 updated rows give
                // whatever insertRowIn reports.
                success = result == 0 ? insertRowIn(cv, TABLE_UCID_GAME, 1) : true;
            }
        }
        return success;
    }

    /**
     * Clears all records in the ucid_game table.
     */
    public void clearAll() {
        // Clears only the table at destination 0. The other database is left as it is.
        this.clearTable(TABLE_UCID_GAME, 0);
    }

}
