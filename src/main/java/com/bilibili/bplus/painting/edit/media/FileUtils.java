package com.bilibili.bplus.painting.edit.media;

import com.bilibili.commons.io.FileIo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The draft's file steps: copying a video into the draft folder and the MD5 that checks it. */
public final class FileUtils {

    private FileUtils() {
    }

    public static void copyFile(File src, File dest) throws IOException {
        FileIo.copyFile(src, dest);
    }

    /** The file's MD5 as 32 lower-case hex digits. */
    public static String computeMd5(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder(32);
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
