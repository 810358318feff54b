package com.bilibili.commons.io.filefilter;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the names of files, not of directories.
 */
public class FileFileFilter implements FilenameFilter {
    public static final FileFileFilter FILE = new FileFileFilter();

    protected FileFileFilter() {
    }

    @Override
    public boolean accept(File dir, String name) {
        return new File(dir, name).isFile();
    }
}
