/*
 * Stand-in for the media engine's frame retriever (tv.danmaku.ijk, native, not rebuilt here). It
 * decodes nothing: once started on a data source it writes one black frame image into the output
 * folder for each interval of the time range, on a worker thread, and tells the listener of each
 * (the last one with the end flag), so that the app's GIF capture runs through its steps.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaMetadataRetriever {

    /** Hears each frame written: its index, 1 on the last one, and its file name in the output folder. */
    public interface OnFrameGenerateListener {
        boolean onFrameGenerate(int index, int endFlag, String path);
    }

    private static final int FRAME_WIDTH = 480;
    private static final int FRAME_HEIGHT = 270;

    private final Map<String, Object> options = new HashMap<>();
    private OnFrameGenerateListener frameListener;
    private IjkMediaPlayer.OnNativeInvokeListener nativeInvokeListener;
    private String outputDir;
    private long startMs;
    private long endMs;
    private int intervalMs;
    private String dataSource;
    private Bundle dashSource;
    private volatile boolean released;

    public IjkMediaMetadataRetriever(Context context) {
    }

    public void setOption(int category, String name, String value) {
        options.put(name, value);
    }

    public void setOption(int category, String name, long value) {
        options.put(name, value);
    }

    public void setFrameTimeCallback(OnFrameGenerateListener listener) {
        this.frameListener = listener;
    }

    /** The output folder, the time range in ms and the time between two frames. */
    public void init(String outputDir, long startMs, long endMs, int intervalMs, int mode) {
        this.outputDir = outputDir;
        this.startMs = startMs;
        this.endMs = endMs;
        this.intervalMs = Math.max(1, intervalMs);
    }

    /** A playlist (ffconcat) as the source. */
    public void setDataSourceBase64(String playlist) {
        this.dataSource = playlist;
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("no data source");
        }
        this.dataSource = uri.toString();
    }

    public void setDashDataSource(Bundle dash, int startIndex, int quality) {
        this.dashSource = dash;
    }

    public void setOnNativeInvokeListener(IjkMediaPlayer.OnNativeInvokeListener listener) {
        this.nativeInvokeListener = listener;
    }

    public void start() {
        if (dataSource == null || outputDir == null) {
            return;
        }
        final int count = (int) Math.max(1, (endMs - startMs) / intervalMs);
        Thread worker = new Thread(() -> {
            Bitmap frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLACK);
            for (int i = 0; i < count && !released; i++) {
                String name = "frame-" + (startMs + (long) i * intervalMs) + ".png";
                String written = name;
                try (FileOutputStream out = new FileOutputStream(new File(outputDir, name))) {
                    frame.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    written = null;
                }
                if (frameListener != null && !released) {
                    frameListener.onFrameGenerate(i, i == count - 1 ? 1 : 0, written);
                }
            }
            frame.recycle();
        }, "ijk-retriever");
        worker.start();
    }

    public void release() {
        released = true;
    }
}
