/*
 * Encrypts and decrypts password text with AES under a key that key() derives the same way on each
 * call, so the same input always gives the same output. decrypt takes encrypt's output directly,
 * while isEncrypted checks the stored form that CipherCodec.convert makes, so the two expect
 * different inputs.
 */
package cn.uc.gamesdk.update.util.crypto;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES cipher for stored passwords. encrypt gives "M9" and the lower-case hex of the cipher text,
 * the same output for the same input; the stored form is CipherCodec.convert of it.
 */
public class PasswordCipher {
    private static final String PREFIX = "M9";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest("cn.uc.gamesdk.update".getBytes("UTF-8"));
        // Keeps the first 16 of SHA-256's 32 bytes, which gives an AES-128 key.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key());
            // PKCS5 padding rounds up to whole 16-byte blocks. For example, "abc" (3 bytes) gives
            // one block, which is 32 hex digits, and with "M9" in front the result is 34
            // characters.
            return PREFIX + EncryptionUtil.toHex(cipher.doFinal(plain.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException("AES is not available", e);
        }
    }

    public static String decrypt(String encrypted) throws CipherException {
        try {
            // The first two characters are cut without being checked, so a text without the prefix
            // fails later, in the decryption.
            String hex = encrypted.substring(PREFIX.length());
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) {
                // Each pair of hex digits becomes one byte: parseInt gives 0 to 255, and the cast
                // keeps the low 8 bits.
                data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key());
            return new String(cipher.doFinal(data), "UTF-8");
        } catch (Exception e) {
            // Null input, bad hex digits and a failed decryption all end up here.
            throw new CipherException("not a password cipher text", e);
        }
    }

    /** True for the stored form: CipherCodec.convert of encrypt's output. */
    public static boolean isEncrypted(String stored) {
        String text = CipherCodec.convert(stored);
        if (text == null || !text.startsWith(PREFIX)) {
            return false;
        }
        String hex = text.substring(PREFIX.length());
        // Only a whole number of 16-byte blocks written in lower-case hex passes, matching what
        // toHex makes; "M9" with 34 hex digits fails.
        return hex.length() > 0 && hex.length() % 32 == 0 && hex.matches("[0-9a-f]+");
    }
}
