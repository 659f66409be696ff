/*
 * Encrypts and decrypts strings with Blowfish in CBC mode with PKCS5 padding and carries the
 * ciphertext as Base64 text. A static initializer builds one encrypting and one decrypting Cipher
 * from fixed key and IV bytes, and both static methods reuse them on every call. If that setup
 * fails, the error is only logged and the cipher fields stay null.
 */
package app.ui;

import android.util.Base64;

import app.logging.TimestampedLogger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BlowfishCipher {

    // Placeholder key
    private static final byte[] KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * The IV is eight bytes, matching Blowfish's 64-bit block size as CBC requires.
     */
    private static final byte[] IV = {106, 120, 104, 122, 101, 119, 115, 111};

    private static Cipher encryptCipher;
    private static Cipher decryptCipher;

    private static TimestampedLogger LOG = TimestampedLogger.forName(BlowfishCipher.class.getName());

    static {
        try {
            SecretKeySpec key = new SecretKeySpec(KEY, "Blowfish");

            encryptCipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
            decryptCipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");

            IvParameterSpec ivSpec = new IvParameterSpec(IV);
            encryptCipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            // Both ciphers use the same key and IV, so decrypt reverses encrypt.
            decryptCipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        } catch (Exception e) {
            LOG.error(String.format("Error while creating secret key. Error: %s", e.getMessage()));
        }
    }

    public static String decrypt(String message) throws BadPaddingException, IllegalBlockSizeException {
        byte[] messageBuffer = Base64.decode(message, Base64.DEFAULT);
        // doFinal resets the cipher to its initialized state afterwards, which is what lets the
        // shared instance serve the next call.
        byte[] decrypted = decryptCipher.doFinal(messageBuffer);
        // The bytes are turned back into text with the platform default charset, matching getBytes
        // in encrypt.
        return new String(decrypted);
    }

    public static String encrypt(String plainText) throws BadPaddingException, IllegalBlockSizeException {
        byte[] message = encryptCipher.doFinal(plainText.getBytes());
        // Base64.DEFAULT inserts line breaks into long output, and the decode in decrypt accepts
        // them.
        return Base64.encodeToString(message, Base64.DEFAULT);
    }

}
