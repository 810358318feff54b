package app.player;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {


    /**
     * getBytes uses the platform default charset.
     */
    public static String md5(String s) {
        return md5(s.getBytes());
    }


    /**
     * Logs the error and returns null if MD5 is unavailable.
     */
    public static String md5(byte[] data) {
        String result = null;
        try {
            MessageDigest msgDigest = MessageDigest.getInstance("MD5");
            result = digestToHex(data, msgDigest);
        } catch (NoSuchAlgorithmException e) {
            ErrorLogger2.log(e);
        }
        return result;
    }


    public static String sha1(String s) {
        return sha1(s.getBytes());
    }


    public static String sha1(byte[] data) {
        String result = null;
        try {
            MessageDigest msgDigest = MessageDigest.getInstance("SHA1");
            result = digestToHex(data, msgDigest);
        } catch (NoSuchAlgorithmException e) {
            ErrorLogger2.log(e);
        }
        return result;
    }

    public static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Each byte becomes two hex digits. 0xAB gives "AB", which is lowercased to "ab". MD5 yields
     * 32 chars and SHA-1 yields 40.
     */
    private static String digestToHex(byte[] data, MessageDigest msgDigest) {
        msgDigest.update(data);
        byte[] digest = msgDigest.digest();

        final char[] chars = new char[digest.length * 2];
        int index = 0;
        for (byte value : digest) {
            // The byte is sign-extended to an int, and the mask keeps only the high nibble.
            chars[index++] = HEX_DIGITS[(value >>> 4) & 0x0F];
            chars[index++] = HEX_DIGITS[value & 0x0F];
        }

        return new String(chars).toLowerCase();
    }

}
