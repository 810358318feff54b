/*
 * Computes the MD5 digest of a string's UTF-8 bytes and renders it as lowercase hex through toHex.
 * If MD5 is unavailable, the preset placeholder is returned instead.
 */
package app.player;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils2 {

    public static String md5(String str) {
        String result = "000000000000000000000000000000000000";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(str.getBytes(Charset.forName("UTF-8")));
            result = toHex(digest.digest());
        } catch (NoSuchAlgorithmException ignored) {
        }
        return result;
    }

    public static String toHex(byte[] buf) {
        StringBuilder builder = new StringBuilder();
        for (byte b : buf) {
            // The mask maps signed bytes to 0..255, so -1 becomes 255 and gives "ff". Values below
            // 16 get a leading zero, so 10 gives "0a" rather than "a", and every byte yields
            // exactly two digits.
            int i = ((int) b) & 0xFF;
            if (i < 0x10) {
                builder.append('0');
            }
            builder.append(Integer.toHexString(i));
        }
        return builder.toString();
    }
}
