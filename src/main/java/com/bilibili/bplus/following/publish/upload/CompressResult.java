/*
 * Holds a file together with a size in bytes; ImageCompressor reuses one instance of it and
 * overwrites both fields through the setters for each result.
 */
package com.bilibili.bplus.following.publish.upload;

import java.io.File;

public class CompressResult {
    private File file;
    private long size;

    public CompressResult(File file, long size) {
        this.file = file;
        this.size = size;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
