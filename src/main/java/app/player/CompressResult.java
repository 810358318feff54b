/*
 * Holds the outcome of an image compression: the file to use and its length in bytes, which
 * ImageCompressor2 overwrites in place on each call.
 */
package app.player;

import java.io.File;

public class CompressResult {
    // 结果
    private File file;
    // 大小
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

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
