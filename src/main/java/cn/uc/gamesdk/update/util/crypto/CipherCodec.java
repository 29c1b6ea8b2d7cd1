package cn.uc.gamesdk.update.util.crypto;

/**
 * Turns PasswordCipher's output into the form that is stored, and back: the text reversed, so
 * convert is its own inverse.
 */
public class CipherCodec {
    public static String convert(String text) {
        return text == null ? null : new StringBuilder(text).reverse().toString();
    }
}
