package com.bilibili.videodownloader.utils;

import app.player.StorageFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers over StorageFile for the download folders: reading a small text file and deleting
 * a folder with everything in it.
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
}
