/*
 * Shows lyrics in a list and follows a playback time. scrollToTime finds the line for that time,
 * highlights it through the adapter and jumps to it, unless the user is touching the list or has
 * recently scrolled it. A press sets userScrolling, and a delayed Runnable on handler clears it
 * three seconds after release. The first scroll after each reset is reported once. loadLrc resets
 * the scroll state before swapping in newly parsed data.
 */
package com.bilibili.studio.videoeditor.lrc;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import app.player.ShootReporter;

import java.io.File;
import java.util.List;

public class LrcListView extends ListView {

    private LrcAdapter adapter;
    /**
     * Set on touch down and cleared by resumeAutoScroll, or by reset when no finger is down. While
     * it is set, scrollToTimeAndSelect leaves the position alone unless override is true.
     */
    private volatile boolean userScrolling;
    private Runnable resumeAutoScroll = new Runnable() {
        @Override
        public void run() {
            userScrolling = false;
        }
    };
    /**
     * Created with no looper argument, so it posts to the looper of the thread that built the
     * view.
     */
    private Handler handler = new Handler();

    // the first user scroll after a reset is reported only once
    private boolean pendingReport = true;
    /**
     * Passed unchanged to every report call.
     */
    private String contributeFrom;
    /**
     * True only between a press and its release or cancel. Unlike userScrolling it has no delay,
     * and it blocks jumps even when override is true.
     */
    private boolean touchDown;

    public LrcListView(Context context) {
        this(context, null);
    }

    public LrcListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LrcListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adapter = new LrcAdapter();
        setAdapter(adapter);
    }

    public void loadLrc(File file) {
        reset();
        adapter.setData(LrcData.parseFile(file));
        adapter.notifyDataSetChanged();
    }

    public void scrollToTime(long time) {
        scrollToTimeAndSelect(time, false);
    }

    public void scrollToTimeAndSelect(long time, boolean override) {
        // lastTime <= 0 means there are no parsed lines, or all lines are at time 0, so nothing is
        // highlighted or scrolled.
        if (time < 0 || adapter.getData() == null || adapter.getData().lastTime <= 0) {
            return;
        }
        List<LrcLine> lines = adapter.getData().lines;
        int targetIndex = findPosition(lines, time);
        adapter.setHighlight(targetIndex);

        // Skips the jump when the line is already at the top, so repeated ticks within one line do
        // not call setSelection again.
        if (targetIndex != -1 && targetIndex != getFirstVisiblePosition()
                && (!userScrolling || override) && !touchDown) {
            setSelection(targetIndex);
        }
    }

    /**
     * Linear scan that returns the last line whose time is not after the given time, or 0 if the
     * time comes before every line. For example, with times 0, 5000, 9000 and time 6000, the scan
     * stops at index 2 and returns 1. A time past the end returns the last index, and null lines
     * give -1.
     */
    private int findPosition(List<LrcLine> lines, long time) {
        if (lines != null) {
            int end = lines.size();
            for (int i = 0; i < end; i++) {
                LrcLine lrcLine = lines.get(i);
                if (lrcLine.time > time) {
                    return i == 0 ? 0 : i - 1;
                }
            }
            return end - 1;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(resumeAutoScroll);
                userScrolling = true;
                touchDown = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchDown = false;
                handler.removeCallbacks(resumeAutoScroll);
                // Auto-scroll resumes 3000 ms after the finger lifts, and a new press within that
                // window cancels the pending resume.
                handler.postDelayed(resumeAutoScroll, 3000);
                // Runs on every release or cancel, including plain taps, but only the first one
                // after a reset reaches the reporter.
                reportFirstScroll();
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void reset() {
        pendingReport = true;
        // Setting the same adapter again makes the list rebuild its rows before it jumps back to
        // the first line.
        setAdapter(getAdapter());
        setSelection(0);
        handler.removeCallbacks(resumeAutoScroll);
        userScrolling = touchDown;
    }

    public void setContributeFrom(String contributeFrom) {
        this.contributeFrom = contributeFrom;
    }

    private void reportFirstScroll() {
        if (pendingReport) {
            pendingReport = false;
            ShootReporter.reportLrcRoll(contributeFrom);
        }
    }

    public void reportLrcState() {
        if (adapter != null && adapter.getData() != null) {
            // Reports whether the loaded data has lyrics, using the same lastTime > 0 test as
            // hasLyrics.
            ShootReporter.showLrc(contributeFrom, adapter.getData().lastTime > 0);
        }
    }

    public boolean hasLyrics() {
        return adapter != null && adapter.getData() != null && adapter.getData().lastTime > 0;
    }
}
