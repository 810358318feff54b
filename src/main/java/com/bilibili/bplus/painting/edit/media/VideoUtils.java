package com.bilibili.bplus.painting.edit.media;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/** A video file's facts, read from its metadata. */
public final class VideoUtils {

    private VideoUtils() {
    }

    /** The video's length in whole seconds, as text; an IOException when the file can't be read. */
    public static String getVideoDuration(String path) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis == null) {
                throw new IOException("no duration in " + path);
            }
            return String.valueOf(Long.parseLong(millis) / 1000);
        } catch (RuntimeException e) {
            throw new IOException("can't read " + path, e);
        } finally {
            retriever.release();
        }
    }
}
