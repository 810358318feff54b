/*
 * Checks a file's contents against an expected MD5 hex string, comparing without regard to case.
 * The file is read in chunks through a DigestInputStream, so hashing happens as a side effect of
 * reading. The result is false for an empty expected value, a null or absent file, an I/O error or
 * an unavailable MD5 algorithm, and the last two are also reported through ErrorReporter2.
 */
package tv.danmaku.bili.utils;

import android.text.TextUtils;

import app.player.ErrorReporter2;
import app.player.HashUtils;

import com.bilibili.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMd5Verifier {
    public static boolean verifyMd5(File file, String md5) {
        if (TextUtils.isEmpty(md5) || file == null || !file.exists()) {
            return false;
        }
        DigestInputStream inputStream = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            inputStream = new DigestInputStream(new BufferedInputStream(fileInputStream),
                    MessageDigest.getInstance("MD5"));
            // Reading in 4096-byte chunks keeps memory use fixed whatever the file size.
            byte[] buffer = new byte[4096];
            // reading the whole file feeds the digest
            while (inputStream.read(buffer) > 0)
                ;
            String hex = HashUtils.toHex(inputStream.getMessageDigest().digest());
            // Case-insensitive, so an expected hash in upper or lower case matches the same
            // digest.
            return hex.equalsIgnoreCase(md5);
        } catch (NoSuchAlgorithmException e) {
            ErrorReporter2.report(e);
        } catch (IOException e) {
            ErrorReporter2.report(e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return false;
    }
}
