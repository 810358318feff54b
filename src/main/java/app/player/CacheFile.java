/*
 * Pairs a file with its last-modified time, a count and a limit. All four values are fixed by the
 * constructor and only read through getters, since no setters exist.
 */
package app.player;

import java.io.File;

public class CacheFile {
    private File file;
    private long lastModified;
    private int count;
    private int limit;


    public CacheFile(File file, long lastModified, int count, int limit) {
        this.file = file;
        this.lastModified = lastModified;
        this.count = count;
        this.limit = limit;
    }

    public File getFile() {
        return file;
    }

    public long getLastModified() {
        return lastModified;
    }

    public int getCount() {
        return count;
    }

    public int getLimit() {
        return limit;
    }
}
