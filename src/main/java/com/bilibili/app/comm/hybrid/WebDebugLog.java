/*
 * Web page debug log that always writes to logcat under tag BH, prefixed with the calling thread's
 * name. While debugEnabled is set, it also appends a timestamped, optionally colored record to one
 * shared buffer, on the thread of the handler from HandlerFactory.getHandler(0). An overlay
 * TextView added to the page's FrameLayout parent shows that buffer. attachOverlay creates or
 * removes the overlay according to debugEnabled, and resetLog starts a fresh buffer.
 */
package com.bilibili.app.comm.hybrid;

import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.HandlerFactory;

import com.bilibili.commons.time.FastDateFormat;

import java.lang.ref.WeakReference;

/**
 * 网页调试日志
 *
 */
public class WebDebugLog {

    /**
     * Shared by all callers; records accumulate until resetLog replaces it with an empty builder.
     */
    private static SpannableStringBuilder logBuffer = new SpannableStringBuilder();
    /**
     * Held weakly so this static field does not keep the overlay and its window from being
     * collected.
     */
    @Nullable
    private static WeakReference<TextView> overlayView;
    /* package */ static boolean debugEnabled = false;

    /**
     * Null messages are dropped entirely; others always reach logcat, and reach the buffer only
     * while debugEnabled is true.
     */
    public static void debug(String message) {
        if (message != null) {
            Log.d("BH", '[' + Thread.currentThread().getName() + ']' + message);
            if (debugEnabled) {
                // TRANSPARENT marks the uncolored case: appendLog adds no span, so the overlay's
                // black text color applies.
                appendLog(message, Color.TRANSPARENT);
            }
        }
    }

    public static void info(String message) {
        if (message != null) {
            Log.i("BH", '[' + Thread.currentThread().getName() + ']' + message);
            if (debugEnabled) {
                appendLog(message, Color.GREEN);
            }
        }
    }

    public static void warn(String message) {
        if (message != null) {
            Log.w("BH", '[' + Thread.currentThread().getName() + ']' + message);
            if (debugEnabled) {
                appendLog(message, Color.RED);
            }
        }
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    @VisibleForTesting
    public static void attachOverlay(View web) {
        // With debugging on, a live overlay is reused; with it off, any overlay is removed.
        if (debugEnabled) {
            createOverlay(web);
        } else {
            detachOverlay();
        }
    }

    // Appends a timestamped record on the handler's thread and refreshes the overlay if it is attached.
    private static void appendLog(final String message, final int color) {
        // Posting puts every append and view refresh on that handler's thread, so callers may log
        // from any thread.
        HandlerFactory.getHandler(0).post(() -> {
            int length = message.length();
            StringBuilder record = new StringBuilder(length + 16)
                    .append(FastDateFormat.getInstance("HH:mm:ss.SSS").format(System.currentTimeMillis()))
                    .append("  ")
                    .append(message);
            logBuffer.append(record.toString());
            logBuffer.append("\n\n");
            if (color != Color.TRANSPARENT) {
                // The span starts length + 2 characters from the end, covering the message and its
                // two newlines but not the timestamp. For "abc", the record "12:00:00.000  abc"
                // plus "\n\n" puts the start five characters before the end.
                logBuffer.setSpan(new ForegroundColorSpan(color), logBuffer.length() - length - 2, logBuffer.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            WeakReference<TextView> txt;
            if ((txt = overlayView) != null) {
                TextView view = txt.get();
                if (view != null) {
                    view.setText((logBuffer));
                }
            }
        });
    }


    private static void createOverlay(View web) {
        // Builds a new overlay only when none is held or the held view has been collected.
        if (overlayView == null || overlayView.get() == null) {
            ViewParent parent = web.getParent();
            if (parent != null && parent instanceof FrameLayout) {
                TextView txt = new TextView(web.getContext());
                txt.setMovementMethod(ScrollingMovementMethod.getInstance());
                txt.setVerticalScrollBarEnabled(true);
                txt.setTextSize(10F);
                txt.setBackgroundColor(0xafffffff);
                txt.setTextColor(Color.BLACK);
                txt.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                txt.setSingleLine(false);
                txt.setText(logBuffer);
                txt.setPadding(3, 3, 3, 3);

                // Sized from the page's current size with integer division: a 1000x1600 page gives
                // an 800x800 overlay in the bottom-start corner, and before layout both sizes are
                // 0.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(web.getWidth() * 4 / 5,
                        web.getHeight() / 2, Gravity.START | Gravity.BOTTOM);
                ((FrameLayout) parent).addView(txt, params);

                overlayView = new WeakReference<>(txt);
            }
        }
    }

    static void resetLog() {
        // Drops the overlay reference without removing the view from its parent.
        logBuffer = new SpannableStringBuilder();
        overlayView = null;
    }

    static void detachOverlay() {
        final WeakReference<TextView> txt = WebDebugLog.overlayView;
        // Clears the field before removing the view, so appendLog stops updating it; a view whose
        // parent is not a FrameLayout is left in place.
        WebDebugLog.overlayView = null;
        if (txt != null) {
            TextView view = txt.get();
            if (view != null) {
                ViewParent parent = view.getParent();
                if (parent != null && parent instanceof FrameLayout) {
                    ((FrameLayout) parent).removeView(view);
                }
            }
        }
    }
}
