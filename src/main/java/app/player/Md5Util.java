/*
 * Computes the MD5 digest of a string or byte array and returns it as a 32-character lowercase hex
 * string.
 */
package app.player;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public Md5Util() {
    }

    public static String md5(String data) {
        // Encodes the text with the platform default charset before hashing; a null string throws
        // NullPointerException.
        return md5(data.getBytes());
    }

    public static String md5(byte[] data) {
        String ret = null;

        try {
            ret = toHex(data, MessageDigest.getInstance("MD5"));
        } catch (NoSuchAlgorithmException e) {
            // On this failure the error is reported and null is returned.
            ErrorReporter2.report(e);
        }

        return ret;
    }

    private static String toHex(byte[] data, MessageDigest digest) {
        digest.update(data);
        byte[] digested = digest.digest();
        char[] ret = new char[digested.length * 2];
        int i = 0;
        byte[] bytes = digested;
        int length = digested.length;

        for (int index = 0; index < length; ++index) {
            byte element = bytes[index];
            // The byte is sign-extended to int, but the mask keeps only the high nibble; for 0xAB
            // this writes A then B, lowered to ab at the end.
            ret[i++] = HEX_DIGITS[element >>> 4 & 15];
            ret[i++] = HEX_DIGITS[element & 15];
        }
        return (new String(ret)).toLowerCase();
    }

    public static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
}
