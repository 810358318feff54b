package com.bilibili.boxing.utils;

import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;

/**
 * Compresses a picked picture into a folder: a JPEG at most 1280 pixels a side (the app's
 * {@link app.player.ImageCompressor}), named after the picture.
 */
public class ImageCompressor {
    private final File outDir;

    public ImageCompressor(File outDir) {
        this.outDir = outDir;
    }

    /** The compressed copy, or null when the picture can't be read or the copy written. */
    @Nullable
    public File compress(File picture) {
        try {
            if (!outDir.exists() && !outDir.mkdirs()) {
                return null;
            }
            return app.player.ImageCompressor.compressImage(picture, new File(outDir, "compress_" + picture.getName() + ".jpg")).getFile();
        } catch (IOException e) {
            return null;
        }
    }
}
