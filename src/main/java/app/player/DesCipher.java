/*
 * Encrypts and decrypts UTF-8 text with single DES in ECB mode with PKCS5 padding, passing
 * ciphertext through HexCodec. Both directions derive the key the same way, so text encrypted
 * under one key string decrypts only under that same key string.
 */
package app.player;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {

    private static Key buildDesKey(String secretKey) throws Exception {
        // DESKeySpec reads the first 8 bytes of the UTF-8 key and throws InvalidKeyException when
        // fewer are available, so a key shorter than 8 ASCII characters fails here.
        DESKeySpec keySpec = new DESKeySpec(secretKey.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        return keyFactory.generateSecret(keySpec);
    }

    public static String encrypt(String data, String secretKey) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, buildDesKey(secretKey));
        byte[] encryptData = cipher.doFinal(data.getBytes("UTF-8"));
        return HexCodec.encodeToString(encryptData);
    }

    public static String decrypt(String data, String secretKey) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, buildDesKey(secretKey));
        byte[] encryptData = HexCodec.decode(data.getBytes("UTF-8"));
        byte[] decryptData = cipher.doFinal(encryptData);
        return new String(decryptData, "UTF-8");
    }
}
