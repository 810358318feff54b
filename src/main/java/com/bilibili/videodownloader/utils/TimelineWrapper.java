package com.bilibili.videodownloader.utils;

import app.player.HashUtils;
import app.player.StorageFile;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers over StorageFile for the download folders: reading a small text file, deleting a
 * file or a folder with everything in it, moving a finished download into place and checking its
 * MD5.
 */
public class TimelineWrapper {

    public static String readText(StorageFile file) throws IOException {
        InputStream in = file.openInputStream();
        try {
            return com.bilibili.commons.io.IoUtils.readString(in);
        } finally {
            com.bilibili.commons.io.IoUtils.closeQuietly(in);
        }
    }

    /** True when the file or folder and all it held are gone. */
    public static boolean deleteRecursively(StorageFile file) {
        if (file.isDirectory()) {
            StorageFile[] children = file.listFiles();
            if (children != null) {
                for (StorageFile child : children) {
                    if (!deleteRecursively(child)) {
                        return false;
                    }
                }
            }
        }
        return file.delete() || !file.exists();
    }

    /** True when the file is gone. */
    public static boolean delete(StorageFile file) {
        return file.delete() || !file.exists();
    }

    /** Moves a file to another name (isAncestorOf is StorageFile's rename). */
    public static void rename(StorageFile from, StorageFile to) throws IOException {
        if (!from.isAncestorOf(to)) {
            throw new IOException("can't rename " + from.getName() + " to " + to.getName());
        }
    }

    /** Whether the file's MD5 is the given one (hex, any case). */
    public static boolean checkMd5(StorageFile file, String md5) throws NoSuchAlgorithmException, IOException {
        DigestInputStream in = new DigestInputStream(file.openInputStream(), MessageDigest.getInstance("MD5"));
        try {
            byte[] buffer = new byte[8192];
            while (in.read(buffer) != -1) {
                // reading feeds the digest
            }
        } finally {
            com.bilibili.commons.io.IoUtils.closeQuietly(in);
        }
        return HashUtils.toHex(in.getMessageDigest().digest()).equalsIgnoreCase(md5);
    }
}
