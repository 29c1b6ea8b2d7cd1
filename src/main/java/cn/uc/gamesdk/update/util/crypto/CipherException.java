/*
 * The checked error that PasswordCipher.decrypt throws, carrying the underlying cause.
 */
package cn.uc.gamesdk.update.util.crypto;

public class CipherException extends Exception {
    public CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
