/*
 * Creates random 128-bit AES keys and encrypts bytes with AES in ECB mode with PKCS5 padding,
 * rendering results as uppercase hex. encryptToHex chains three steps: hexToBytes for the key,
 * encrypt, then toHex. Failures inside generateKey and encrypt are reported to ErrorReporter2 and
 * come back as a null result, which toHex passes on as null.
 */
package app.player;

import android.support.annotation.Nullable;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtils {

    /**
     * 生成AES密钥
     */
    public static SecretKeySpec generateKey() {
        // Stays null if no AES key generator is available, and callers then receive that null.
        SecretKeySpec skey = null;
        try {
            // 获取密钥生成器
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            // 初始化密钥生成器，128=>密钥大小
            kgen.init(128, new SecureRandom());
            // 生成密钥
            SecretKey secretKey = kgen.generateKey();
            // A 128-bit key encodes to 16 bytes, which toHex renders as 32 characters.
            byte[] encoded = secretKey.getEncoded();
            skey = new SecretKeySpec(encoded, "AES");
        } catch (NoSuchAlgorithmException e) {
            ErrorReporter2.report(e);
        }
        return skey;
    }

    public static String generateHexKey() {
        return toHex(generateKey().getEncoded());
    }

    public static byte[] encrypt(byte[] input, byte[] output) {
        byte[] res = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The second argument supplies the raw key bytes. AES accepts only 16, 24 or 32 of
            // them, so any other length fails in init and the method returns null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(output, "AES"));
            res = cipher.doFinal(input);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return res;
    }

    /**
     * 返回加密16进制字符串
     */
    @Nullable
    public static String encryptToHex(byte[] input, String output) throws Exception {
        return toHex(encrypt(input, hexToBytes(output)));
    }

    /**
     * 字节数组转16进制字符串
     */
    @Nullable
    public static String toHex(byte[] bs) {
        if (bs == null) {
            return null;
        }

        // Each byte becomes exactly two hex digits, so the initial capacity is exact.
        StringBuffer sb = new StringBuffer(bs.length * 2);
        for (int i = 0; i < bs.length; i++) {
            // Masking with 0xff stops negative bytes from sign-extending, so -1 gives "ff" rather
            // than "ffffffff". A single digit such as "a" for 10 gets a leading zero, giving "0a".
            String hv = Integer.toHexString(bs[i] & 0xff);
            if (hv.length() == 1) {
                sb.append("0");
            }
            sb.append(hv);
        }
        return sb.toString().toUpperCase();
    }

    private static byte[] hexToBytes(String hexString) {
        // Null or one-character input yields an empty array. An odd length drops the last
        // character because the length is halved with integer division, so "abc" gives one byte,
        // 0xab. Non-hex characters make parseInt throw NumberFormatException, which propagates out
        // of encryptToHex.
        if (hexString == null || hexString.length() < 2) {
            return new byte[0];
        }
        hexString = hexString.toLowerCase();
        final byte[] byteArray = new byte[hexString.length() / 2];
        for (int i = 0; i < byteArray.length; i++) {
            byteArray[i] = (byte) (Integer.parseInt(hexString.substring(i * 2, i * 2 + 2), 16) & 0xff);
        }
        return byteArray;
    }
}
