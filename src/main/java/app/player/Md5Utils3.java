/*
 * Computes the MD5 digest of a byte array and returns it as a 32-character lowercase hex string,
 * or null when MD5 is unavailable.
 */
package app.player;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * MD5 Utilities.
 */
class Md5Utils3 {

    public static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
            'C', 'D', 'E', 'F'};

    public static String md5Hex(byte[] data) {
        String result = null;
        try {
            result = toHex(data, MessageDigest.getInstance("MD5"));
        } catch (NoSuchAlgorithmException e) {
            ErrorLogger2.log(e);
        }
        return result;
    }

    /**
     * Each digest byte gives two hex digits, high nibble then low, and the masks strip sign
     * extension, so byte 0xF3 (-13) gives 'F' then '3'; the upper-case letters are lowered at the
     * end.
     */
    private static String toHex(byte[] bytes, MessageDigest messageDigest) {
        messageDigest.update(bytes);
        byte[] byteArr = messageDigest.digest();
        int c = 0;
        char[] str = new char[byteArr.length * 2];
        for (byte b : byteArr) {
            int i = b;
            i >>>= 4;
            i &= 0xf;
            str[c++] = hexDigits[i];
            i = b & 0xf;
            str[c++] = hexDigits[i];
        }
        return new String(str).toLowerCase(Locale.getDefault());
    }

}
