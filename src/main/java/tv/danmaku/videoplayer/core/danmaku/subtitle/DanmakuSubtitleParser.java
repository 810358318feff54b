/*
 * Turns a JSON subtitle document from a DanmakuDataStore into timed SubtitleDanmaku items on a
 * background thread. bind must come before parse, because parse and the worker both read the
 * store. parse starts a job only when the store returns a stream different from the last one.
 * startParsing cancels and clears any earlier job, then runs a ParseStreamTask on a single-thread
 * executor. The worker copies the stream into the store's output buffer and maps it to a
 * SubtitleModel; for each body entry it notifies the listener and appends to subtitleItems, which
 * getItems copies under the list's lock.
 */
package tv.danmaku.videoplayer.core.danmaku.subtitle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.LineBackgroundSpan;

import app.player.DanmakuDuration;
import app.player.DanmakuItem;
import app.player.ErrorReporter2;
import app.player.JsonUtils3;
import app.player.SubtitleDanmaku;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.commons.io.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import tv.danmaku.android.log.BLog;
import tv.danmaku.videoplayer.core.danmaku.DanmakuDataStore;
import tv.danmaku.videoplayer.core.danmaku.DanmakuParser;

public class DanmakuSubtitleParser {
    /**
     * One worker thread, so parse jobs run one at a time in the order they are queued; release
     * shuts it down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private FutureTask<Void> parseTask;
    private DanmakuDataStore dataSource;

    /**
     * Written on the caller's thread by cancelTask and startParsing, and polled by the worker
     * between chunks and items, hence volatile; it starts true, so no job counts as running before
     * the first parse.
     */
    private volatile boolean stopped = true;
    /**
     * Shared with the worker thread; the worker's appends, the clear in cancelTask and the copy in
     * getItems all lock on this list.
     */
    private final List<DanmakuItem> subtitleItems = new ArrayList<>();
    /**
     * textSize and padding are read by the worker as each item is built, so a change affects only
     * items built after it.
     */
    private float textSize = 14.0f;
    private int padding = 3;

    private ParserListener listener;
    /**
     * Stream handed to the last started job; parse compares the store's current stream against it
     * so that the same stream is not parsed twice.
     */
    private InputStream inputStream;

    /**
     * Binds the danmaku data source and the parser listener.
     *
     * @param dataSource the danmaku data source
     * @param l          the parser listener
     */
    public void bind(DanmakuDataStore dataSource, ParserListener l) {
        this.dataSource = dataSource;
        listener = l;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public DanmakuDataStore getDataSource() {
        return dataSource;
    }

    public void parse() {
        // openStream is called here, again below and once more in the worker; a job starts only
        // when it returns an object other than the stored one, and a null stream is stored but
        // starts nothing.
        if (inputStream != dataSource.openStream()) {
            try {
                inputStream = dataSource.openStream();
                // available() may throw; that and any failure from startParsing are caught and
                // only logged.
                BLog.i("DanmakuSubtitleParser", "parse input size:" + (inputStream == null ? 0 : inputStream.available()));
                if (inputStream != null) {
                    startParsing();
                }
            } catch (Throwable e) {
                BLog.e("DanmakuSubtitleParser", "parse error:" + e.getMessage());
            }
        }
    }

    private DanmakuParser.EventCallback getReporter() {
        return dataSource.getListener();
    }
    /**
     * Start danmaku parsing in background thread
     */
    private void startParsing() {
        // Waiting on the earlier job also clears its items, so a fresh parse starts from an empty
        // list.
        cancelTask(true);

        if (listener != null) {
            // onStart runs on the caller's thread, before the new job is queued.
            listener.onStart();
        }

        // Must be cleared before execute, or the worker would return at its first stop check.
        stopped = false;
        parseTask = new FutureTask<>(new ParseStreamTask());
        executor.execute(parseTask);
    }

    public boolean isEmpty() {
        return subtitleItems.isEmpty();
    }


    /**
     * Return a copy of the current danmaku items.
     *
     * @return collection of danmaku items
     */
    public Collection<DanmakuItem> getItems() {
        // The size read outside the lock only sizes the copy. Callers get a snapshot they can
        // iterate while the worker keeps appending.
        List<DanmakuItem> items = new ArrayList<>(subtitleItems.size());
        synchronized (subtitleItems) {
            items.addAll(subtitleItems);
        }
        return items;
    }

    /**
     * Cancel parsing and clear the parsed items.
     */
    public void cancelTask(boolean waitCommand) {
        // A task that was already cancelled is skipped, but the list is cleared in every case,
        // even when no task exists.
        if (parseTask != null && !parseTask.isCancelled()) {
            // stopped is set before cancel, so the worker's own checks end it even if the
            // interrupt does not break a blocking read.
            stopped = true;
            parseTask.cancel(true);
            //wait task finish
            if (waitCommand) {
                try {
                    parseTask.get();
                } catch (InterruptedException e) {
                    ErrorReporter2.report(e);
                } catch (ExecutionException e) {
                    ErrorReporter2.report(e);
                }
            }
        }
        synchronized (subtitleItems) {
            subtitleItems.clear();
        }
    }

    public void release() {
        // Does not wait for the worker. After shutdown the executor rejects new jobs, so a later
        // parse fails inside startParsing and that failure is only logged.
        cancelTask(false);
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Listener of danmaku parser
     */
    public interface ParserListener {
        /**
         * Called on parsing started
         */
        void onStart();

        /**
         * Called on item successfully parsed.
         */
        void onItemParsed(SubtitleDanmaku item);
    }

    /**
     * Fills a rectangle behind each line of the spanned text, reusing one Rect for every draw.
     */
    public static class BackgroundSpan implements LineBackgroundSpan {
        private int color;
        private Rect bounds;
        private int padding;

        public BackgroundSpan(int color, int p) {
            this.color = color;
            this.padding = p;
            bounds = new Rect();
        }

        @Override
        public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom,
                                   CharSequence text, int start, int end, int lnum) {
            int textWidth = Math.round(p.measureText(text, start, end));
            //center the background horizontally around the text
            int paddingL = (right - left - textWidth) / 2;

            // The Paint is shared with text drawing, so its color is saved here and restored after
            // the rectangle is drawn.
            int oriColor = p.getColor();
            // Example: with right - left = 300 and textWidth = 100, paddingL is 100; with padding
            // 3 the rectangle spans x from 97 to 203, over the line's full height.
            bounds.set(paddingL - padding, top, paddingL + textWidth + padding, bottom);
            p.setColor(color);
            c.drawRect(bounds, p);
            p.setColor(oriColor);
        }
    }

    private class ParseStreamTask implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            try {
                // Reads whatever stream the store returns now; if it is null, the read throws and
                // the exception event below is sent.
                InputStream is = dataSource.openStream();
                // The raw bytes are appended to the store's own buffer rather than to a local one.
                ByteArrayOutputStream bos = dataSource.getOutputBuffer();
                byte[] buffer = new byte[1024];
                int n;
                try {
                    while ((n = is.read(buffer)) != -1) {
                        // The stop check runs once per 1024-byte chunk; returning early skips the
                        // close and both events.
                        if (stopped) return null;
                        bos.write(buffer, 0, n);
                    }
                    // The stream is closed only after a clean end; read or write failures are
                    // swallowed, and the bytes gathered so far are still parsed.
                    IoUtils.closeQuietly(is);
                } catch (Exception ignored) {
                }

                if (stopped) return null;

                // Decoded as UTF-8. If the root is not a JSON object, no items are built but the
                // finish event is still sent.
                final Object subtitleJsonObject = JsonUtils3.parse(bos.toString("UTF-8"));
                if (subtitleJsonObject instanceof JSONObject) {
                    final SubtitleModel subtitleModel = ((JSONObject) subtitleJsonObject).toJavaObject(SubtitleModel.class);
                    // A null body throws and is reported as an exception; items added before a
                    // failure stay in the list.
                    for (SubtitleItemModel subtitleItemModel : subtitleModel.body) {
                        if (stopped) return null;
                        // Example: from 1.5 and to 4.0 give a duration of 2500 ms and a start time
                        // of 1500 ms; the casts drop any fractional millisecond.
                        final SubtitleDanmaku item = new SubtitleDanmaku(new DanmakuDuration((long) ((subtitleItemModel.to - subtitleItemModel.from) * 1000f)));
                        Spannable spannable = new SpannableString(subtitleItemModel.content);
                        // The span covers the whole content, so every line of the subtitle gets
                        // the background; a null content throws into the catch below.
                        spannable.setSpan(new BackgroundSpan(0x7f000000, padding), 0, subtitleItemModel.content.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        item.text = spannable;
                        item.setType(5);
                        item.priority = 1;
                        item.setTime((long) (subtitleItemModel.from * 1000f));
                        item.textSize = textSize;
                        item.textColor = 0xffffffff;

                        if (listener != null) {
                            // Runs on the worker thread, before the item is added, so getItems
                            // called from this callback does not yet include it.
                            listener.onItemParsed(item);
                        }

                        synchronized (subtitleItems) {
                            subtitleItems.add(item);
                        }
                    }
                }
                DanmakuParser.EventCallback reporter = getReporter();
                if (reporter != null) {
                    reporter.onEvent("danmaku_parse_real_finish");
                }
            } catch (Exception e) {
                // Items parsed before the failure stay in subtitleItems; only the log entry and
                // the exception event mark the failure.
                BLog.e("DanmakuSubtitleParser", "ParseStreamTask e:" + e.toString());

                DanmakuParser.EventCallback reporter = getReporter();
                if (reporter != null) {
                    reporter.onEvent("danmaku_subtitle_parse_exception");
                }
            }
            return null;
        }
    }
}
