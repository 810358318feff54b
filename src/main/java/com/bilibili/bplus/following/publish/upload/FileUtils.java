/*
 * Helpers for finding, testing and deleting files on disk and for getting an "image_cache" folder
 * under the app's external cache directory. findFiles walks a directory tree depth-first, and
 * deleteFirstMatch builds on it to delete a file only when that file is the first hit for its own
 * name.
 */
package com.bilibili.bplus.following.publish.upload;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Compares names case-insensitively and recurses into every subdirectory, so a directory whose
     * name matches is both added and searched. Returns null, not an empty list, when the base is
     * null or is not an existing directory; an empty or unlistable directory yields an empty list.
     */
    public static List<File> findFiles(File baseDirectory, String fileName) {
        final List<File> foundFiles;
        if (baseDirectory != null && isExistingDirectory(baseDirectory)) {
            foundFiles = new ArrayList<>();
            final File[] files = baseDirectory.listFiles();
            if (files != null && files.length != 0) {
                for (File file : files) {
                    if (file.getName().toUpperCase().equals(fileName.toUpperCase())) {
                        foundFiles.add(file);
                    }
                    if (file.isDirectory()) {
                        foundFiles.addAll(findFiles(file, fileName));
                    }
                }
            }
        } else {
            foundFiles = null;
        }
        return foundFiles;
    }

    public static boolean isExistingDirectory(File file) {
        return (fileExists(file) && file.isDirectory());
    }

    public static boolean fileExists(File file) {
        return ((file != null) && file.exists());
    }

    /**
     * Deletes nothing unless the first match found by name in the tree equals the given file; a
     * directory is never removed, because deleteFile requires a regular file.
     */
    public static void deleteFirstMatch(File baseDirectory, File file) {
        if (isExistingDirectory(baseDirectory) && fileExists(file)) {
            final List<File> files = findFiles(baseDirectory, file.getName());
            if (files != null && files.size() > 0 && files.get(0).equals(file)) {
                deleteFile(file);
            }
        }
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists() && file.isFile()) {
            file.delete();
        }
    }



    /**
     * 获取缓存目录
     */
    public static File getImageCacheDir(Context context) {
        // Returns null when the folder neither exists nor can be created.
        File dir = new File( context.getExternalCacheDir(), "image_cache");
        if (dir != null && (dir.exists() || dir.mkdirs())) {
            return dir;
        } else {
            return null;
        }
    }
}
