/*
 * Computes an MD5 digest and renders it as a lowercase hex string, returning null if the platform
 * lacks MD5.
 */
package app.player;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Md5Utils {
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String getMd5(String str) {
        // Encodes with the platform default charset; a null string throws.
        return getMd5(str.getBytes());
    }

    public static String getMd5(byte[] data) {
        String result = null;
        try {
            result = toHexDigest(data, MessageDigest.getInstance("MD5"));
        } catch (NoSuchAlgorithmException e) {
            // MD5算法不存在
            ErrorLogger2.log(e);
        }
        return result;
    }


    private static String toHexDigest(byte[] bytes, MessageDigest algorithm) {
        algorithm.update(bytes);
        byte[] digested = algorithm.digest();
        char[] outputChars = new char[digested.length * 2];
        int k = 0;
        for (byte b : digested) {
            // Writes the high nibble, then the low nibble. The mask after >>> drops the sign bits
            // of a negative byte, e.g. 0xAB gives 'A' then 'B', lowercased later to "ab".
            outputChars[k++] = HEX_DIGITS[b >>> 4 & 0xf];
            outputChars[k++] = HEX_DIGITS[b & 0xf];
        }
        // Only the characters 0-9 and A-F occur here, and lowercasing turns the letters into a-f.
        return new String(outputChars).toLowerCase(Locale.getDefault());
    }
}
