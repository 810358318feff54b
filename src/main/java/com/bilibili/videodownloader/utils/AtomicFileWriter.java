package com.bilibili.videodownloader.utils;

import android.content.Context;

import app.player.StorageFile;

import com.bilibili.commons.io.IoUtils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a download file whole or not at all: the bytes go to "<name>.tmp" beside it, which takes
 * the file's place only once the write has finished; a failed write leaves the old file as it was.
 */
public class AtomicFileWriter {
    private final StorageFile file;
    private final StorageFile temp;

    public AtomicFileWriter(Context context, StorageFile file) {
        this.file = file;
        this.temp = StorageFile.getChild(file.getParentFile(), file.getName() + ".tmp");
    }

    public FileOutputStream startWrite() throws IOException {
        return temp.openOutputStream(false);
    }

    public void finishWrite(FileOutputStream out) throws IOException {
        out.getFD().sync();
        out.close();
        TimelineWrapper.delete(file);
        TimelineWrapper.rename(temp, file);
    }

    public void failWrite(FileOutputStream out) {
        IoUtils.closeQuietly(out);
        TimelineWrapper.delete(temp);
    }
}
