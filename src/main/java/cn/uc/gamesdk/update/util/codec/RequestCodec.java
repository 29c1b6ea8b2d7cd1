package cn.uc.gamesdk.update.util.codec;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/** The request body's transfer form: the UTF-8 JSON text in Base64. */
public class RequestCodec {
    public static String encode(String request) {
        try {
            return Base64.encodeToString(request.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
