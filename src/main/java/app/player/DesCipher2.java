/*
 * Encrypts and decrypts UTF-8 strings with single DES in ECB mode with PKCS5 padding, carrying the
 * ciphertext as hex text through HexCodec. Both directions rebuild the key from the key string on
 * every call.
 */
package app.player;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class DesCipher2 {

    private static Key buildKey(String cp_key) throws Exception {
        // DESKeySpec uses the first 8 bytes of the UTF-8 key and throws if there are fewer.
        byte[] keyBytes = cp_key.getBytes("UTF-8");
        DESKeySpec keySpec = new DESKeySpec(keyBytes);
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
        return secretKeyFactory.generateSecret(keySpec);
    }

    public static String encrypt(String src, String cp_key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        Key key = buildKey(cp_key);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        String strEncode = HexCodec.encodeToString(cipher.doFinal(src.getBytes("UTF-8")));
        return strEncode;
    }

    public static String decrypt(String src, String cp_key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        Key key = buildKey(cp_key);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // A wrong key or altered text usually fails in doFinal with a padding error, which is
        // passed on to the caller.
        byte[] in = HexCodec.decode(src.getBytes("UTF-8"));
        byte[] strDecode = cipher.doFinal(in);
        return new String(strDecode, "UTF-8");
    }
}
