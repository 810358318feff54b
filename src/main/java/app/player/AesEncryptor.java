/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the ciphertext as
 * uppercase hex. The key string's UTF-8 bytes are used directly as the AES key, and the IV is
 * fixed. BaseParamsBuilder calls encrypt with defaultKey on its JSON payload.
 */
package app.player;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
    /**
     * The key is used byte for byte, so its UTF-8 form must be 16, 24 or 32 bytes long; any other
     * length makes cipher.init throw InvalidKeyException.
     */
    public static String defaultKey = "YOUR_AES_KEY_16B";
    public static String encrypt(String key, String data) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, UnsupportedEncodingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        byte[] keyByte = key.getBytes("UTF-8");
        byte[] dataByte = data.getBytes("UTF-8");
        SecretKeySpec skeySpec = new SecretKeySpec(keyByte, "AES");
        // The IV is built from a fixed 16-character string, which matches the 16-byte block size
        // that CBC requires.
        IvParameterSpec iv = new IvParameterSpec("16-Bytes--String".getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(1, skeySpec, iv);
        // Padding rounds the plaintext up to the next multiple of 16 bytes, even when it is
        // already a multiple. A 20-byte input gives 32 cipher bytes and 64 hex characters.
        return toHex(cipher.doFinal(dataByte));
    }
    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 15 after the shift removes sign extension. Byte -93 (0xA3) gives (-93
            // >> 4) & 15 = 10, which is 'A', and -93 & 15 = 3, so the output is "A3".
            result.append("0123456789ABCDEF".charAt((bytes[i] >> 4) & 15)).append("0123456789ABCDEF".charAt(bytes[i] & 15));
        }
        return result.toString();
    }
}
