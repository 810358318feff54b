/*
 * Encrypts bytes with AES in ECB mode with PKCS5 padding under a fixed built-in key, and returns
 * the ciphertext as unwrapped Base64.
 */
package app.player;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher2 {

    /**
     * Declared before cipher because static initializers run in order and createCipher reads this
     * field.
     */
    private final static SecretKey secretKey = createSecretKey();
    private final static Cipher cipher = createCipher();

    /**
     * Each call is a complete doFinal, so padding is added per input: 16 input bytes gain a full
     * padding block and yield 32 bytes of ciphertext.
     */
    public static String encrypt(byte[] input) throws Exception {
        return Base64.encodeToString(cipher.doFinal(input), Base64.NO_WRAP);
    }

    private static final Cipher createCipher() {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher;
        } catch (Exception e) {
            return null;
        }
    }

    private static final SecretKey createSecretKey() {
        SecretKey secret = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES");
        return secret;
    }

}
