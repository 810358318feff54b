/*
 * Computes MD5 digests as lowercase hex strings for strings, byte arrays and files. If MD5 is
 * missing the error is reported and md5OfBytes returns null. md5OfFile streams the file and
 * returns an empty string on any failure.
 */
package app.player;

import android.support.annotation.WorkerThread;

import com.bilibili.commons.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Md5Util2 {
    public static final char[] HEX_CHARS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public static String md5OfString(String input) {
        // The string is encoded with the platform default charset, so the digest depends on that
        // charset.
        return md5OfBytes(input.getBytes());
    }

    public static String md5OfBytes(byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            return digestToHex(bytes, messageDigest);
        } catch (NoSuchAlgorithmException e) {
            ErrorReporter2.report(e);
        }
        return null;
    }

    private static String digestToHex(byte[] bytes, MessageDigest messageDigest) {
        messageDigest.update(bytes);
        byte[] digest = messageDigest.digest();
        char[] chars = new char[digest.length * 2];
        int i = 0;
        for (byte b : digest) {
            // A byte shifted with >>> is first widened to a sign-extended int, so the mask is
            // needed. For example, b = -1 gives (-1 >>> 4) & 15 = 15, which becomes 'F'.
            int a = (b >>> 4) & 15;
            chars[i++] = HEX_CHARS[a];
            int bb = b & 15;
            chars[i++] = HEX_CHARS[bb];
        }
        // The table is uppercase, so the result is lowercased; hex letters A–F convert the same
        // way in every locale.
        return new String(chars).toLowerCase(Locale.getDefault());
    }

    /**
     * 此方法要求非UI线程调用
     */
    @WorkerThread
    public static String md5OfFile(File file) {
        String result = "";
        DigestInputStream dis = null;
        try {
            // Every read through the DigestInputStream feeds the digest, so draining the stream
            // hashes the whole file in 4096-byte chunks.
            dis = new DigestInputStream(new FileInputStream(file), MessageDigest.getInstance("MD5"));
            byte[] buffer = new byte[4096];
            while (dis.read(buffer) != -1) {
                // do nothing
            }
            result = HashUtils.toHex(dis.getMessageDigest().digest());
        } catch (Exception e) {
            ErrorReporter2.report(e);
        } finally {
            IoUtils.closeQuietly(dis);
        }
        return result;
    }
}
