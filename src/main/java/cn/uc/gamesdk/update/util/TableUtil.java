package cn.uc.gamesdk.update.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TableUtil {
    /** Whether the table has the column, read from PRAGMA table_info. */
    public static boolean hasColumn(String table, String column, SQLiteDatabase db) {
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = c.getColumnIndex("name");
            while (c.moveToNext()) {
                if (column.equalsIgnoreCase(c.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        } finally {
            // Runs on the early return too, so the cursor is always closed.
            c.close();
        }
    }
}
