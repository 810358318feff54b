package com.bilibili.commons.io;

import java.io.Closeable;

/**
 * Closing without throwing, under the name these callers use; see {@link IoUtils}.
 */
public final class IOUtils {
    private IOUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        IoUtils.closeQuietly(closeable);
    }
}
