/*
 * Wraps the file that holds one sticker image, which adapters and tasks read through getFile.
 */
package com.bilibili.bplus.baseplus.sticker;

import java.io.File;

public class Sticker {
    private File file;

    public Sticker(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
