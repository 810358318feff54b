/*
 * Stand-in for the Tinker hot-patch SDK (com.tencent.tinker), which no registry serves: its patch
 * file checks and removal.
 */
package com.tencent.tinker.loader.shareutil;

import java.io.File;

public class SharePatchFileUtil {

    /** A readable, non-empty regular file. */
    public static boolean isLegalFile(File file) {
        return file != null && file.isFile() && file.canRead() && file.length() > 0;
    }

    /** Deletes a file, or a directory with all it holds. */
    public static boolean deleteDir(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return file.delete();
    }
}
