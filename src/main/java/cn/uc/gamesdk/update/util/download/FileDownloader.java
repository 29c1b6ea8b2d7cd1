package cn.uc.gamesdk.update.util.download;

import android.os.Handler;

import cn.uc.gamesdk.update.rex.download.RexDownloadConfig;
import cn.uc.gamesdk.update.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves the server's reply to a request as a file. The handler gets what 0 with the size (a Long)
 * when the reply starts, 3 when the file is saved, 1 on an error.
 */
public class FileDownloader {

    /** Posts body to url, with RexDownloadConfig.timeout when it is above 0. */
    public static HttpURLConnection post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (RexDownloadConfig.timeout > 0) {
            conn.setConnectTimeout(RexDownloadConfig.timeout);
            conn.setReadTimeout(RexDownloadConfig.timeout);
        }
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return conn;
    }

    /** Saves the reply to dir/fileName; true when it is saved. */
    public boolean download(String url, String body, Handler handler, String dir, String fileName) {
        File file = new File(dir, fileName);
        HttpURLConnection conn = null;
        try {
            conn = post(url, body);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            send(handler, 0, Long.valueOf(conn.getContentLength()));
            FileUtil.writeToFile(conn.getInputStream(), file.getPath(), true);
            send(handler, 3, file);
            return true;
        } catch (Exception e) {
            file.delete();
            send(handler, 1, e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void send(Handler handler, int what, Object obj) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, obj));
        }
    }
}
