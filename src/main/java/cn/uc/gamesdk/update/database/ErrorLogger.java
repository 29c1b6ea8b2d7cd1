package cn.uc.gamesdk.update.database;

import android.content.Context;

import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.update.util.IoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Keeps the lines of Logger.error(7) until flush appends them to a file in the app's files folder.
 */
public class ErrorLogger {
    public static final String FILE_NAME = "ucgamesdk_error.log";
    private static final ArrayList<String> lines = new ArrayList<String>();

    public static synchronized void add(String line) {
        lines.add(line);
    }

    /** Returns false when the lines could not be written; they are then kept. */
    public static synchronized boolean flush() {
        Context context = GlobalVars.context;
        if (lines.isEmpty()) {
            return true;
        }
        if (context == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME), true);
            for (String line : lines) {
                out.write((line + "\n").getBytes("UTF-8"));
            }
            lines.clear();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtil.closeQuietly(out);
        }
    }
}
