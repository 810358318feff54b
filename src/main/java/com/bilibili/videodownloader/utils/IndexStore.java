package com.bilibili.videodownloader.utils;

import android.content.Context;

import app.player.StorageFile;
import app.player.VideoEntryFile;

import com.bilibili.commons.io.IoUtils;
import com.bilibili.lib.media.resource.JsonConvertible;
import com.bilibili.videodownloader.exceptions.DownloadAbortException;

import org.json.JSONException;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps what a download fetches by (its play index, or its DASH streams) as index.json in the
 * quality's folder, where offline playing reads it back; the abort codes are saveTask's.
 */
public class IndexStore {
    public static void saveIndex(Context context, VideoEntryFile entryFile, JsonConvertible index) throws DownloadAbortException {
        try {
            StorageFile file = entryFile.getIndexFile(context, true);
            EntryChecker.checkTargetFile(file, true);
            OutputStream out = new BufferedOutputStream(file.openOutputStream());
            try {
                IoUtils.write(index.toJson().toString(), out);
            } finally {
                IoUtils.closeQuietly(out);
            }
        } catch (FileNotFoundException e) {
            throw new DownloadAbortException(11, e);
        } catch (JSONException e) {
            throw new DownloadAbortException(12, e);
        } catch (IOException e) {
            throw new DownloadAbortException(10, e);
        }
    }
}
