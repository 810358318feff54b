/*
 * Hash helpers that return lowercase hex strings. MD5, SHA-1 and SHA-256 digests come from
 * MessageDigest, and toHex and digestToHex both write two hex digits per byte, so a 16-byte MD5
 * digest becomes 32 characters. Failure handling differs per method: a preset string, null after
 * logging, or an AssertionError.
 */
package app.player;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    public static String md5(String string) {
        // Returned unchanged if MD5 is unavailable.
        String result = "000000000000000000000000000000000000";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(string.getBytes(Charset.forName("UTF-8")));
            result = toHex(md.digest());
        } catch (NoSuchAlgorithmException ignore) {
        }
        return result;
    }

    /**
     * Hashes a followed by b, the same as hashing their concatenation; a null b hashes a alone.
     * Every Java platform must support SHA-256, so a missing algorithm is treated as impossible.
     */
    public static String sha256(byte[] a, byte[] b) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.reset();
            messageDigest.update(a);
            if (b != null) {
                messageDigest.update(b);
            }
            return toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    public static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            int i = b & 0xFF;
            // Pads to two digits: byte 0x0A gives 0a, and byte -1 masks to 255 and gives ff.
            if (i < 0x10) sb.append('0');
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }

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
        // Encodes with the platform default charset, unlike md5(String), which uses UTF-8, so
        // non-ASCII input can hash differently on devices with another default.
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

    private static String digestToHex(byte[] data, MessageDigest msgDigest) {
        msgDigest.update(data);
        byte[] digest = msgDigest.digest();

        final char[] chars = new char[digest.length * 2];
        int index = 0;
        for (byte value : digest) {
            // The & 0x0F mask is needed because >>> works on the sign-extended int: byte 0xA5
            // becomes 0xFFFFFFA5, shifts to 0x0FFFFFFA and masks to 0xA.
            chars[index++] = HEX_DIGITS[(value >>> 4) & 0x0F];
            chars[index++] = HEX_DIGITS[value & 0x0F];
        }

        // The table is uppercase, so lowering here gives the same output style as toHex.
        return new String(chars).toLowerCase();
    }
}
