/*
 * Opens and caches SQLite databases and gives subclasses locked helpers to read, insert, update,
 * upsert and delete rows. open keeps one handle per absolute path and creates folders and tables
 * on first use; getDb picks the file by destination. Every helper here takes the static dbLock,
 * which all subclasses share, so database work from any DAO is serialized.
 */
package cn.uc.gamesdk.update.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.update.config.BuildConfig;
import cn.uc.gamesdk.update.log.Logger;
import cn.uc.gamesdk.update.util.CommonUtil;

import java.io.File;
import java.util.HashMap;

/**
 * Two SQLite databases with one schema: destination 0 is the internal one in the app's database
 * folder, 1 the external one on external storage. While external storage is not writable, calls
 * for 1 use the internal database. The rex tables live in the internal database only.
 */
public class BaseDao {
    private static final String TAG = "BaseDao";
    public static final String DB_NAME = "ucgamesdk.db";
    public static final String EXTERNAL_DIR = "ucgamesdk";
    /**
     * One lock for all DAOs and stores; subclasses hold it around their own queries so cursors and
     * writes of different threads do not interleave.
     */
    protected static final Object dbLock = new Object();
    /**
     * Keyed by absolute file path, so each database file is opened once while its handle stays
     * open.
     */
    private static final HashMap<String, SQLiteDatabase> openDbs = new HashMap<String, SQLiteDatabase>();

    private static final String ID = "_id integer primary key autoincrement, ";
    private static final String[] SCHEMA = {
            "create table if not exists ucid_history (" + ID + "account text, password text, "
                    + "last_login_time integer, is_random_password integer, status text, p2 text)",
            "create table if not exists ucid_game (" + ID
                    + "account text, game_id integer, game_name text, last_login_time integer)",
            "create table if not exists account_info (" + ID + "account text, version integer)" };
    private static final String[] REX_SCHEMA = {
            "create table if not exists rex_project (" + ID
                    + "pack_name text, applied integer, status integer, force_update integer, from_assets integer)",
            "create table if not exists rex_node (" + ID
                    + "project_id integer, number text, version text, entry text, valid integer)",
            "create table if not exists rex_node_task (" + ID
                    + "project_id integer, number text, digest text, entry text, version text, action text)",
            "create table if not exists rex_file (" + ID
                    + "node_id integer, path text, name text, last_modified integer, valid integer)" };

    private static SQLiteDatabase open(File file, boolean internal) {
        synchronized (openDbs) {
            SQLiteDatabase db = openDbs.get(file.getAbsolutePath());
            // A closed handle is replaced too, so a database closed elsewhere is reopened and its
            // schema re-run on the next call.
            if (db == null || !db.isOpen()) {
                // Creating the parent folders first lets openOrCreateDatabase create the file on
                // external storage, where the ucgamesdk folder may not exist yet.
                file.getParentFile().mkdirs();
                db = SQLiteDatabase.openOrCreateDatabase(file, null);
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
                // The rex tables go only into the internal file; the external one gets just the
                // account tables.
                for (int i = 0; internal && i < REX_SCHEMA.length; i++) {
                    db.execSQL(REX_SCHEMA[i]);
                }
                openDbs.put(file.getAbsolutePath(), db);
            }
            return db;
        }
    }

    /** The database of the destination: 0 internal, any other the external one when available. */
    protected SQLiteDatabase getDb(int destination) {
        // Example: destination 1 with external storage unwritable falls through to the internal
        // file, so the call silently works on local data.
        if (destination != 0 && isRemoteAvailable()) {
            return open(new File(CommonUtil.getExternalStoragePath() + File.separator + EXTERNAL_DIR, DB_NAME), false);
        }
        return open(GlobalVars.context.getDatabasePath(DB_NAME), true);
    }

    /** Whether the external database can be used. */
    public boolean isRemoteAvailable() {
        return CommonUtil.isExternalStorageWritable();
    }

    protected SQLiteDatabase getInternalReadDb() {
        return getDb(0);
    }

    protected SQLiteDatabase getInternalWriteDb() {
        return getDb(0);
    }

    protected SQLiteDatabase getExternalReadDb() {
        return getDb(1);
    }

    protected SQLiteDatabase getExternalWriteDb() {
        return getDb(1);
    }

    protected boolean insertRowIn(ContentValues values, String table, int destination) {
        synchronized (dbLock) {
            try {
                // A null values map gives false without touching the database; insertOrThrow turns
                // failures into exceptions, which are logged with code 2 and reported as false.
                return values != null && getDb(destination).insertOrThrow(table, null, values) != -1;
            } catch (Exception e) {
                Logger.error(TAG, "insertRowIn", "DB", table, e, 2, BuildConfig.LOG_FLAG);
                return false;
            }
        }
    }

    protected int updateRowsIn(ContentValues values, String where, String table, int destination) {
        synchronized (dbLock) {
            try {
                // The where clause takes no arguments, so any values in it are written inline by
                // the caller.
                return getDb(destination).update(table, values, where, null);
            } catch (Exception e) {
                Logger.error(TAG, "updateRowsIn", "DB", table, e, 2, BuildConfig.LOG_FLAG);
                return 0;
            }
        }
    }

    protected int updateRows(ContentValues values, String where, String table) {
        // Always targets destination 1, the external database when it is writable.
        return updateRowsIn(values, where, table, 1);
    }

    /** Deletes from the external database the rows of the account that values hold. */
    protected int deleteRows(ContentValues values, String table) {
        String account = values.getAsString("account");
        if (account == null) {
            return 0;
        }
        synchronized (dbLock) {
            // Matches on the account column only, whatever else values holds.
            return getDb(1).delete(table, "account = ?", new String[] { account });
        }
    }

    /**
     * Updates the internal database's row that where selects, or inserts one; returns its id, -1
     * when the insert fails.
     */
    protected long saveRow(String table, ContentValues values, String where, String... args) {
        synchronized (dbLock) {
            SQLiteDatabase db = getInternalWriteDb();
            // Example: with where "_id = ?" and argument -1 no row matches, so the values are
            // inserted and the new id returned; with an existing id the row is updated and that id
            // returned.
            Cursor c = db.query(table, new String[] { "_id" }, where, args, null, null, null);
            try {
                if (c.moveToFirst()) {
                    long id = c.getLong(0);
                    db.update(table, values, "_id = ?", new String[] { String.valueOf(id) });
                    return id;
                }
            } finally {
                c.close();
            }
            // Runs after the cursor is closed; insert returns -1 on failure rather than throwing.
            return db.insert(table, null, values);
        }
    }

    protected void clearTable(String table, int destination) {
        synchronized (dbLock) {
            getDb(destination).delete(table, null, null);
        }
    }
}
