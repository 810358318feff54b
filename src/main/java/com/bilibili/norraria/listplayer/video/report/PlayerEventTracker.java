/*
 * Times the player start phases and reports them once. startWatchDog records the start event,
 * split2 adds the prepared and first-frame events by name, and the last expected event ends the
 * run automatically. report then sends the records and the extras once per started run. A WatchDog
 * is not cleared when it ends, so clearWatchDog must run before startWatchDog can begin a new run.
 * Records are kept as a name, the time since the previous event, and the time since start.
 */
package com.bilibili.norraria.listplayer.video.report;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Triple;

import tv.danmaku.android.log.BLog;

/**
 * Tracks the elapsed times of player start events and reports them.
 */
public class PlayerEventTracker {

    @Nullable
    private WatchDog watchDog;
    /**
     * Reset by each startWatchDog, so report sends at most once per run.
     */
    private boolean reported;

    /**
     * Set to the number of Entry values, 3, which includes the start record.
     */
    private int recordCount;
    /**
     * Not cleared by startWatchDog or clearWatchDog, so keys persist across runs until
     * overwritten.
     */
    @NonNull
    private final JSONObject extras = new JSONObject();

    /**
     * Call this method at start event.
     */
    public void startWatchDog(long now) {
        // A run that has ended is still non-null here, so clearWatchDog is needed first. The value
        // of now should come from SystemClock.elapsedRealtime, because later splits are timed with
        // that clock and subtracted from it.
        if (watchDog != null) {
            BLog.w("Watch dog is already working! Make sure it was ended correctly.");
            return;
        } else if (now <= 0) {
            BLog.w("Losing basic record.");
            return;
        }
        watchDog = new WatchDog();
        watchDog.start(now);
        recordCount = Entry.values().length;
        reported = false;
    }

    /**
     * Customizable split event.
     *
     * @param entry
     * {@link Entry}
     */
    public void split2(@NonNull Entry entry) {
        if (watchDog == null || watchDog.getRecords() == null) {
            return;
        }

        // With the start record present, the first call (size 1) only splits. A call at size 2 or
        // more splits and ends. The size counts only records already added, so records posted from
        // another thread are not counted until the main looper runs them.
        if (watchDog.getRecords().size() >= recordCount - 1) {
            splitAndEnd(entry);
            return;
        }

        splitRecord(entry);
    }

    private void splitRecord(Entry entry) {
        if (watchDog == null) return;
        watchDog.split(entry.name);
    }

    private void splitAndEnd(@NonNull Entry entry) {
        if(watchDog == null) return;
        splitRecord(entry);
        endWatchDog();
    }

    public void endWatchDog() {
        if(watchDog == null) {
            BLog.w("Watch dog is not working! Make sure it was started correctly.");
            return;
        }
        watchDog.end();
    }

    public void clearWatchDog() {
        if(watchDog == null) {
            BLog.w("Watch dog is not working! Make sure it was started correctly.");
            return;
        }
        watchDog = null;
    }

    /**
     * Debug usage.
     */
    public void logWatchDog() {
        if(watchDog != null) {
            BLog.d("PlayerEventTracker", " watchdog = " + watchDog.toString());
        }
    }

    /**
     * 上报播放效率。
     */
    public void report() {
        // Requires an ended run. A run that has not ended is skipped without setting reported, so
        // report can be called again after the end.
        if (reported) {
            return;
        }
        if (watchDog == null || !watchDog.isEnd())  {
            return;
        }
        com.bilibili.norraria.listplayer.video.report.PlayerReporter.report(watchDog, extras);
        reported = true;
    }


    public void putExtra(String key, Object o) {
        extras.put(key, o);
    }

    /**
     * System ticker.
     */
    static class SystemTicker implements Ticker {

        @Override
        public long currentTime() {
            return SystemClock.elapsedRealtime();
        }

        @Override
        public long elapsedTime(long from, long to) {
            return to - from;
        }
    }

    /**
     * Clock.
     */
    interface Ticker {

        long currentTime();

        long elapsedTime(long from, long to);
    }

    /**
     * Starts out ended, so it ignores splits until start. Record lists are changed only on the
     * main looper.
     */
    static class WatchDog implements Serializable {

        private long mStartTime, mEndTime;
        private boolean mIsEnd = true;
        private final Ticker mTicker = new SystemTicker();
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        // <Record Name, Elapsed Time, Elapsed From Start Time>
        private List<Triple<String, Long, Long>> mRecords = new ArrayList<>();
        private List<String> mAddedRecords = new ArrayList<>();

        public WatchDog start(long now) {
            mIsEnd = false;
            mStartTime = now;
            mEndTime = now;
            // The start record gets 0 for both elapsed values because mEndTime and mStartTime both
            // equal now.
            split(Entry.ON_PLAYER_START.name, mStartTime);
            mEndTime = mStartTime;
            return this;
        }

        public boolean isEnd() {
            return mIsEnd;
        }

        WatchDog split(String key) {
            return split(key, mTicker.currentTime());
        }

        WatchDog split(final String key, final long now) {
            // Repeated keys and splits after end are ignored, so each event name is recorded at
            // most once per run.
            if (mIsEnd || mAddedRecords.contains(key)) {
                return this;
            }
            addRecord(key, now);
            // Set after addRecord, so a posted record has already captured the previous split time
            // as its from value.
            mEndTime = now;
            return this;
        }

        /**
         * On the main looper the record is added at once. From any other thread it is posted to
         * the main looper, with the previous split time captured first.
         */
        private void addRecord(final String key, final long now) {
            if (Looper.myLooper() == mHandler.getLooper()) {
                mAddedRecords.add(key);
                mRecords.add(new Triple<>(key, mTicker.elapsedTime(mEndTime, now),
                        mTicker.elapsedTime(mStartTime, now)));
                return;
            }
            final long from = mEndTime;
            mHandler.post(() -> {
                mAddedRecords.add(key);
                mRecords.add(new Triple<>(key, mTicker.elapsedTime(from, now),
                        mTicker.elapsedTime(mStartTime, now)));
            });
        }

        public void end() {
            if(mIsEnd) return;
            mIsEnd = true;
            // Takes the end time from the ticker, so the total printed by toString also covers the
            // time after the last split.
            mEndTime = mTicker.currentTime();
        }

        @Override
        public String toString() {
            String result;
            if (!mIsEnd || mRecords == null
                    || mRecords.size() <= 0) {
                result = "WatchDog{}";
                return result;
            }

            // Shows each record as its time since start, with its time since the previous split as
            // a fraction of the total. For example, 300 out of a total of 1200 prints (0.25).
            long total = mEndTime - mStartTime;
            StringBuilder builder = new StringBuilder(mRecords.size() * 24);
            builder.append("WatchDog{start=").append(mStartTime).append(", ");
            for (int i = 0, size= mRecords.size(); i < size; i++) {
                if (i > 0) builder.append(", ");
                Triple<String, Long, Long> record = mRecords.get(i);
                builder.append(record.getFirst())
                        .append('=')
                        .append(record.getThird())
                        .append(String.format(Locale.US, "(%.2f)", (float)record.getSecond()/(float) total));
            }
            builder.append(", end=")
                    .append(mEndTime)
                    .append(", all=")
                    .append(total)
                    .append('}');
            result = builder.toString();
            return result;
        }

        @Nullable
        Triple<String, Long, Long> getRecord(String key) {
            if (mRecords == null) {
                return null;
            }
            for (int i = 0; i < mRecords.size(); i++) {
                Triple<String, Long, Long> record = mRecords.get(i);
                if (key.equals(record.getFirst())) {
                    return record;
                }
            }
            return null;
        }

        @Nullable
        public Triple<String, Long, Long> getRecord(Entry key) {
            return getRecord(key.name);
        }

        @Nullable
        List<Triple<String, Long, Long>> getRecords() {
            return mRecords;
        }

    }

    /**
     * Names are the record keys, and the number of values sets how many records end a run.
     */
    public enum Entry {

        ON_PLAYER_START("on_player_start"),
        ON_PLAYER_PREPARED("on_player_prepared"),
        ON_PLAYER_FIRST_FRAME("on_player_first_frame");

        final String name;

        Entry(String name) {
            this.name = name;
        }
    }

}
