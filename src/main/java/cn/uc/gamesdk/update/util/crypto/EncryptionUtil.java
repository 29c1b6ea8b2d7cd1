package cn.uc.gamesdk.update.util.crypto;

import java.security.MessageDigest;

/**
 * One-way encodings of a password for the server. Type 1: the lower-case hex MD5 of the UTF-8 text.
 */
public class EncryptionUtil {
    public static final int TYPE_MD5 = 1;

    public static String encode(int type, String text) {
        if (type != TYPE_MD5) {
            throw new IllegalArgumentException("unknown encoding type " + type);
        }
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException("MD5 is not available", e);
        }
    }

    /** Lower-case hex of the bytes. */
    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
