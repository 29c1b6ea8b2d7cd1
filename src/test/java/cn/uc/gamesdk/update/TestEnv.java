/*
 * Prepares a Robolectric test. setUp fills GlobalVars as a logged-in game would and sets external
 * storage to mounted or unmounted, db opens a store's database file directly, and zip writes zip
 * files from name and content pairs. setUp must run before db, which reads GlobalVars.context.
 */
package cn.uc.gamesdk.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.update.database.BaseDao;
import cn.uc.gamesdk.update.database.ConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Sets the library up as a game would: GlobalVars, and external storage mounted or not. */
public class TestEnv {

    public static Context setUp(boolean externalMounted) {
        Context context = RuntimeEnvironment.getApplication();
        GlobalVars.context = context;
        GlobalVars.curLoginVo = new GlobalVars.LoginVo("player");
        GlobalVars.gameParam = new GlobalVars.GameParam(100);
        GlobalVars.gameName = "Game100";
        GlobalVars.ucAccount = "player";
        GlobalVars.defaultUcid = "";
        // Cleared so that a listener set by an earlier test in the same run doesn't carry over.
        GlobalVars.libListener = null;
        mount(externalMounted);
        return context;
    }

    public static void mount(boolean mounted) {
        // True maps to MEDIA_MOUNTED and false to MEDIA_UNMOUNTED, which is what the library's
        // external store reads.
        ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_UNMOUNTED);
    }

    /** The database of a store, made by the library, opened beside its own connection: 0 internal, 1 external. */
    public static SQLiteDatabase db(int store) {
        // Reading the accounts first makes the library open that store's database, so the file
        // exists before it is opened here.
        ConfigManager.getAccountInfoDao().getAccountInfos(store);
        // Store 0 is the app's database path; any other number reads the file under
        // BaseDao.EXTERNAL_DIR on external storage.
        File file = store == 0 ? GlobalVars.context.getDatabasePath(BaseDao.DB_NAME)
                : new File(new File(Environment.getExternalStorageDirectory(), BaseDao.EXTERNAL_DIR), BaseDao.DB_NAME);
        // The caller owns this second connection and must close it.
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** Writes a zip of the given entries: name, content, name, content... */
    public static File zip(File file, String... entries) throws IOException {
        // Makes the missing folders first; a file with no parent folder throws
        // NullPointerException here.
        file.getParentFile().mkdirs();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        // Entries come in pairs and need an even count: zip(f, "a.txt", "x", "b/c.txt", "y")
        // writes two entries, the second one inside a folder b.
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new ZipEntry(entries[i]));
            out.write(entries[i + 1].getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
        return file;
    }
}
