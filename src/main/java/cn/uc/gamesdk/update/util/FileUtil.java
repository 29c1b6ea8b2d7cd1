package cn.uc.gamesdk.update.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

    /**
     * Unpacks the zip stream into destDir and tells the callback of each file written. The stream
     * is closed. False when it can't be read or holds no entry.
     */
    public static boolean unzip(InputStream in, String destDir, FileCallback<File> callback) {
        ZipInputStream zin = new ZipInputStream(in);
        int entries = 0;
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                entries++;
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                writeToFile(zin, out.getPath(), false);
                if (callback != null) {
                    callback.onFile(out);
                }
            }
            return entries > 0;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtil.closeQuietly(zin);
        }
    }

    /** Copies the folder tree src into dst; existing files are replaced only when overwrite is set. */
    public static boolean copyDir(String src, String dst, boolean overwrite) {
        File[] children = new File(src).listFiles();
        if (children == null) {
            return false;
        }
        new File(dst).mkdirs();
        boolean ok = true;
        for (File child : children) {
            File target = new File(dst, child.getName());
            if (child.isDirectory()) {
                ok &= copyDir(child.getPath(), target.getPath(), overwrite);
            } else if (overwrite || !target.exists()) {
                try {
                    writeToFile(new FileInputStream(child), target.getPath(), true);
                } catch (IOException e) {
                    ok = false;
                }
            }
        }
        return ok;
    }

    /** Deletes a file, or a folder with all it holds. */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /** The bytes of a file, or of all files under a folder. */
    public static long getSize(String path) {
        return getSize(new File(path));
    }

    private static long getSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }

    public static String readFile(File file) throws IOException {
        return readStream(new FileInputStream(file));
    }

    /** Reads the stream as UTF-8 text and closes it. */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    public static boolean mkdirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Writes the stream to path, making its folder; closes the stream when closeInput is set. */
    public static File writeToFile(InputStream in, String path, boolean closeInput) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            copy(in, out);
        } finally {
            IoUtil.closeQuietly(out);
            if (closeInput) {
                IoUtil.closeQuietly(in);
            }
        }
        return file;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
