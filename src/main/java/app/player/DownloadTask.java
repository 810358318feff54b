/*
 * Downloads one URL to dir + fileName on OkHttp's callback thread and reports back through Handler
 * messages. Listener calls therefore run on the looper of the thread that built the task. The
 * network side writes the file and posts status codes. handleMessage maps each code to a listener
 * call, and deletes the file on failure or cancellation. The cancel and pause flags are read
 * between buffer reads, and only success or cancellation resets the task so it can start again.
 */
package app.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import tv.danmaku.android.log.BLog;

public class DownloadTask extends Handler {
    private DownloadListener2 listener;
    private String url;
    private String dir;
    private String fileName;
    /**
     * Volatile because the caller's thread writes these flags and the download thread reads them
     * inside its read loop.
     */
    private volatile boolean cancelled = false;
    private volatile boolean paused = false;
    /**
     * Cleared by reset only on a success or cancel message. After a failure it stays true, so
     * start returns immediately.
     */
    private boolean started = false;

    public DownloadTask(DownloadListener2 listener, String url, String dir, String fileName) {
        this.listener = listener;
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
    }

    public synchronized void start() {
        // Does nothing after release, which nulls the listener, or while a run is marked started.
        if (listener == null || started) {
            return;
        }

        started = true;
        DownloadReporter2.markStart(url);
        final File file = new File(dir + fileName);
        // The existing file's length, 0 if it is absent, used below to detect a file that already
        // matches the response size.
        final long downloadedLength = file.length();
        Request req = new Request.Builder().url(url).build();
        OkHttpManager.getInstance().getClient().newCall(req).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (file.exists()) {
                    file.delete();
                }
                DownloadReporter2.reportDone(url, null);
                postStatus(1, -1);
                BLog.e("download", "download error ,the url is " + url + ",because " + e.toString());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                if (!response.isSuccessful()
                        || response.body() == null
                        || response.body().byteStream() == null) {
                    postStatus(1, -1);
                    file.delete();
                    if (response.body() != null) {
                        response.body().close();
                    }
                    return;
                }

                long contentLength = response.body().contentLength();
                // A local file whose length equals Content-Length counts as done without
                // downloading. For example, a 2048-byte file and a length of 2048 post success at
                // once. Otherwise the old file is deleted and the download starts from byte 0.
                if (downloadedLength == contentLength) {
                    postStatus(0, -1);
                    response.body().close();
                    return;
                } else {
                    file.delete();
                }

                InputStream is = null;
                RandomAccessFile randomAccessFile = null;

                try {
                    is = response.body().byteStream();
                    // "rw" recreates the deleted file and writes from offset 0.
                    randomAccessFile = new RandomAccessFile(file, "rw");

                    byte[] buffer = new byte[1024 * 1024];
                    int len;
                    int total = 0;

                    while ((len = is.read(buffer)) != -1) {
                        // On cancel or pause it posts the status and returns. finally still closes
                        // the streams, but reportDone is skipped, and the cancel handler deletes
                        // the partial file.
                        if (cancelled) {
                            postStatus(3, -1);
                            return;
                        } else if (paused) {
                            postStatus(2, -1);
                            return;
                        }
                        total += len;
                        randomAccessFile.write(buffer, 0, len);
                        // With an unknown length (-1), no progress is posted.
                        if (contentLength > 0) {
                            // For example, 524288 bytes of a 2097152-byte body gives 0.25 * 100 =
                            // 25.
                            int progress = (int) (total * 1.0f / contentLength * 100);
                            postStatus(4, progress);
                        }
                    }

                    postStatus(0, -1);
                } catch (FileNotFoundException e) {
                    postStatus(1, -1);
                    BLog.e("download", "download failed , because FileNotFoundException : " + e.getMessage());
                } catch (IOException e) {
                    postStatus(1, -1);
                    BLog.e("download", "download failed , because IOException : " + e.getMessage());
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (randomAccessFile != null) {
                            randomAccessFile.close();
                        }
                    } catch (IOException e) {
                        // A close failure is reported and does not change the status already
                        // posted.
                        ErrorReporter2.report(e);
                    }
                }

                // Reached after the loop finishes or after a caught IOException, and in both cases
                // the file's current size decides success.
                DownloadReporter2.reportDone(url, file.getAbsolutePath());
            }
        });

    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Drops the listener so queued messages produce no callbacks.
     */
    public void release() {
        cancel();
        listener = null;
    }

    public boolean isStarted() {
        return started;
    }

    private void reset() {
        paused = false;
        cancelled = false;
        started = false;
    }

    // type: 0 success, 1 failed, 2 paused, 3 cancelled, 4 progress
    private void postStatus(int type, int progress) {
        if (progress == -1) {
            sendEmptyMessage(type);
        } else {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("progress", progress);
            message.setData(bundle);
            message.what = type;
            sendMessage(message);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Rebuilt the same way start builds it, so the delete targets the downloaded file.
        File file = new File(dir + fileName);

        switch (msg.what) {
            case 0: { // success
                // Reset comes before onSuccess, so the listener may start the task again.
                reset();
                if (listener != null) {
                    listener.onSuccess();
                }
                break;
            }
            case 2: { // paused

                // A pause keeps the partial file and leaves the task started.
                if (listener != null) {
                    listener.onPaused();
                }
                break;
            }
            case 3: { // cancelled
                if (file.exists()) {
                    file.delete();
                }
                reset();
                if (listener != null) {
                    listener.onCancelled();
                }
                break;
            }
            case 1: { // failed
                if (file.exists()) {
                    file.delete();
                }
                if (listener != null) {
                    listener.onFailed();
                }
                break;
            }
            case 4: { // progress
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    int progress = bundle.getInt("progress");
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }
                break;
            }

            default:
                break;
        }
    }

}
