package com.bilibili.commons.io;

import android.support.annotation.Nullable;

/**
 * File name helpers: where a name's extension starts and what it is.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Index of the dot that starts the extension of the last name in the path, or -1 when it has
     * none (a dot before the last separator doesn't count).
     */
    public static int indexOfExtension(@Nullable String filename) {
        if (filename == null) {
            return -1;
        }
        int dot = filename.lastIndexOf('.');
        int separator = Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
        return separator > dot ? -1 : dot;
    }

    /** The extension without its dot; "" when there is none, null for a null name. */
    @Nullable
    public static String getExtension(@Nullable String filename) {
        if (filename == null) {
            return null;
        }
        int index = indexOfExtension(filename);
        return index == -1 ? "" : filename.substring(index + 1);
    }
}
