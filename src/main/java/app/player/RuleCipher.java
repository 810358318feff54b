/*
 * Encrypts and decrypts rule strings with single DES in ECB mode with PKCS5 padding, passing the
 * ciphertext around as a HexCodec string. The encrypt and decrypt wrappers use a fixed key. They
 * return an empty string for null or empty input, and after any exception, which they report
 * through ErrorReporter2 instead of throwing.
 */
package app.player;

import android.text.TextUtils;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 规则加解密类
 */

final class RuleCipher {

    static String encrypt(String text) {
        try {
            if (!TextUtils.isEmpty(text)) {
                return encryptWithKey(text, "PROXY_RULE_KEY_PLACEHOLDER");
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return "";
    }

    static String decrypt(String text) {
        try {
            if (!TextUtils.isEmpty(text)) {
                return decryptWithKey(text, "PROXY_RULE_KEY_PLACEHOLDER");
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return "";
    }

    /**
     * PKCS5 always adds padding, so a 5-byte UTF-8 text becomes one 8-byte block and an 8-byte
     * text becomes two blocks.
     */
    static String encryptWithKey(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, buildDesKey(key));
        return HexCodec.encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
    }

    static String decryptWithKey(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, buildDesKey(key));
        byte[] buf = cipher.doFinal(HexCodec.decode(text.getBytes("UTF-8")));
        return new String(buf, "UTF-8");
    }

    /**
     * DESKeySpec reads only the first 8 key bytes and throws InvalidKeyException when fewer are
     * given.
     */
    private static Key buildDesKey(String key) throws Exception {
        byte[] keyBytes = key.getBytes("UTF-8");
        DESKeySpec keySpec = new DESKeySpec(keyBytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        return keyFactory.generateSecret(keySpec);
    }
}
