package app.player;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    public static String md5(String string) {
        // This string is returned unchanged if MD5 is unavailable, so callers get a fixed value
        // rather than an exception.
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
     * b is optional. When present it is hashed right after a, as if the two were joined. A missing
     * SHA-256 raises AssertionError.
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
            // Pads each byte to two digits, e.g. byte -1 gives "ff" and 5 gives "05".
            if (i < 0x10) sb.append('0');
            sb.append(Integer.toHexString(i));
        }
        return sb.toString();
    }
}
