/*
 * Streams one HTTP response to disk in 8 KB chunks, updating the entity's loaded size and
 * notifying listeners through DownloadListenerRegistry after each chunk. The entity's loaded and
 * total sizes are written before the events that read them.
 */
package com.bilibili.studio.videoeditor.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.player.OkHttpManager;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one task's url into filePath + fileName on a pool thread, telling the task's
 * listeners its start, progress (state 1: downloading), end or failure.
 */
class DownloadTask implements Runnable {
    static final int STATE_DOWNLOADING = 1;
    private final TaskDownloadEntity entity;

    DownloadTask(TaskDownloadEntity entity) {
        this.entity = entity;
    }

    @Override
    public void run() {
        final long taskId = entity.getTaskId();
        final DownloadListenerRegistry registry = DownloadListenerRegistry.getInstance();
        registry.dispatch(taskId, l -> l.onStart(taskId));
        File dir = new File(entity.getFilePath());
        File file = new File(dir, entity.getFileName());
        Request request = new Request.Builder().url(entity.getUrl()).build();
        // Try-with-resources closes the response. A non-2xx status or a missing body becomes an
        // IOException, so it takes the same error path as a failed read.
        try (Response response = OkHttpManager.getInstance().getClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            // The directory is created only after a successful response, so a failed request
            // leaves no new folders.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot make " + dir);
            }
            final long total = body.contentLength();
            long loaded = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    loaded += n;
                    // Lambda captures must be effectively final, hence these per-chunk copies.
                    // With an unknown length, contentLength is -1 and progress stays 0; with 16384
                    // total bytes, one 8192-byte read gives 0.5.
                    final long soFar = loaded;
                    final float progress = total > 0 ? (float) soFar / total : 0f;
                    entity.setLoadedSize(soFar);
                    registry.dispatch(taskId, l -> l.onProgress(taskId, progress, soFar, total, STATE_DOWNLOADING));
                }
            }
            // The total stored is the byte count actually written, not the length from the
            // response header.
            entity.setTotalSize(loaded);
            registry.dispatch(taskId, l -> l.onFinish(taskId, entity.getFilePath(), entity.getFileName()));
        } catch (IOException | RuntimeException e) {
            // The partial file is removed, and the error event carries the last loaded size
            // recorded in the entity.
            file.delete();
            final long loaded = entity.getLoadedSize();
            registry.dispatch(taskId, l -> l.onError(taskId, e.toString(), loaded, entity.getTotalSize()));
        }
    }
}
