package tv.danmaku.biliplayer.features.report;

import android.os.SystemClock;
import android.support.annotation.Nullable;

import app.player.EventReporter2;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.biliplayer.basic.context.PageSelector;
import tv.danmaku.biliplayer.basic.context.PlayerParams;

/**
 * Keeps one tracker per player: how long the video was watched, how often and how long it
 * buffered, how often it was sought, at what speed and in which state (muted, looping, auto-play,
 * hidden). A tracker reports its record as one player event when the watching ends (pause,
 * completion, hidden window, release) and starts a new record from there.
 */
public class TrackerManager {
    private static final String EVENT_ID = "player.player.play-detail.0.player";
    private static final TrackerManager INSTANCE = new TrackerManager();

    private final Map<Integer, Tracker> trackers = new HashMap<>();

    public static TrackerManager getInstance() {
        return INSTANCE;
    }

    public synchronized Tracker createTracker(int key) {
        Tracker tracker = trackers.get(key);
        if (tracker == null) {
            tracker = new Tracker(key);
            trackers.put(key, tracker);
        }
        return tracker;
    }

    /**
     * A shared tracker's record goes on with the next holder of the player, so only an unshared
     * one reports it here.
     */
    public synchronized void releaseTracker(@Nullable Tracker tracker) {
        if (tracker != null) {
            if (!tracker.shared) {
                tracker.report(tracker.lastPosition);
            }
            trackers.remove(tracker.key);
        }
    }

    /** One watching record. */
    public static class ReportData {
        long avid;
        long cid;
        long duration;
        long startPosition;
        long playedTime;
        int bufferCount;
        long bufferTime;
        int seekCount;
        int qualitySwitchCount;
    }

    public static class Tracker {
        private final int key;
        private ReportData data = new ReportData();
        private boolean offline;
        private boolean muted;
        private boolean looping;
        private boolean autoPlay;
        private boolean hidden;
        private boolean shared;
        private float speed = 1f;
        private long playingSince = -1;
        private long bufferingSince = -1;
        private long lastPosition;

        Tracker(int key) {
            this.key = key;
        }

        public void setOfflineMode(boolean offline) {
            this.offline = offline;
        }

        public ReportData getReportData() {
            return data;
        }

        public void setReportData(ReportData data) {
            this.data = data;
        }

        public boolean isMuted() {
            return muted;
        }

        public void setMuted(boolean muted) {
            this.muted = muted;
        }

        public boolean isLooping() {
            return looping;
        }

        public void setLooping(boolean looping) {
            this.looping = looping;
        }

        public boolean isAutoPlay() {
            return autoPlay;
        }

        public void setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        public boolean isHidden() {
            return hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public float getSpeed() {
            return speed;
        }

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public void onContextSharingStateChanged(Object... args) {
            shared = args != null && args.length > 0 && Boolean.TRUE.equals(args[0]);
        }

        public void onFirstStartAfterPrepared(PageSelector holder, long duration, long position) {
            bind(holder, duration, position);
            startPlaying();
        }

        public void onPlayerStarted(PageSelector holder, long position) {
            bind(holder, data.duration, position);
            startPlaying();
        }

        /** The first argument tells whether playing starts (true) or pauses (false). */
        public void onPlayPauseToggle(PageSelector holder, long duration, long position, Object... args) {
            if (args != null && args.length > 0 && args[0] instanceof Boolean) {
                if ((Boolean) args[0]) {
                    bind(holder, duration, position);
                    startPlaying();
                } else {
                    stopPlaying();
                    lastPosition = position;
                }
            }
        }

        public void onMediaProgressPreSeeking(long position) {
            lastPosition = position;
        }

        public void onMediaProgressSeeked(PageSelector holder, long duration, long position) {
            data.seekCount++;
            lastPosition = position;
        }

        public void onSwitchingQuality(Object... args) {
            data.qualitySwitchCount++;
        }

        public void onRequestPlaybackSpeed(Object... args) {
            if (args != null && args.length > 0 && args[0] instanceof Float) {
                speed = (Float) args[0];
            }
        }

        public void onBufferingStart(long position) {
            data.bufferCount++;
            bufferingSince = SystemClock.elapsedRealtime();
        }

        public void onBufferingEnd(long position) {
            if (bufferingSince >= 0) {
                data.bufferTime += SystemClock.elapsedRealtime() - bufferingSince;
                bufferingSince = -1;
            }
        }

        public void onResume(PlayerParams params) {
            hidden = false;
        }

        public void onPause(PageSelector holder, long position) {
            report(position);
        }

        public void onWindowHidden(PageSelector holder, long position) {
            hidden = true;
            report(position);
        }

        public void onCompletion(PageSelector holder, long position) {
            report(position);
        }

        private void bind(PageSelector holder, long duration, long position) {
            if (holder != null && holder.params != null) {
                data.avid = holder.params.getAvid();
                data.cid = holder.params.getCid();
            }
            data.duration = duration;
            if (data.playedTime == 0 && playingSince < 0) {
                data.startPosition = position;
            }
            lastPosition = position;
        }

        private void startPlaying() {
            if (playingSince < 0) {
                playingSince = SystemClock.elapsedRealtime();
            }
        }

        private void stopPlaying() {
            if (playingSince >= 0) {
                data.playedTime += SystemClock.elapsedRealtime() - playingSince;
                playingSince = -1;
            }
        }

        /** Reports the record when the video was watched at all, then starts a new one. */
        void report(long position) {
            stopPlaying();
            if (data.cid <= 0 || data.playedTime == 0) {
                return;
            }
            Map<String, String> extras = new HashMap<>();
            extras.put("avid", String.valueOf(data.avid));
            extras.put("cid", String.valueOf(data.cid));
            extras.put("duration", String.valueOf(data.duration));
            extras.put("start_progress", String.valueOf(data.startPosition));
            extras.put("end_progress", String.valueOf(position));
            extras.put("played_time", String.valueOf(data.playedTime));
            extras.put("buffer_count", String.valueOf(data.bufferCount));
            extras.put("buffer_time", String.valueOf(data.bufferTime));
            extras.put("seek_count", String.valueOf(data.seekCount));
            extras.put("quality_switch_count", String.valueOf(data.qualitySwitchCount));
            extras.put("speed", String.valueOf(speed));
            extras.put("muted", muted ? "1" : "0");
            extras.put("looping", looping ? "1" : "0");
            extras.put("auto_play", autoPlay ? "1" : "0");
            extras.put("hidden", hidden ? "1" : "0");
            extras.put("offline", offline ? "1" : "0");
            EventReporter2.reportPlayerEvent(false, EVENT_ID, extras);
            ReportData next = new ReportData();
            next.avid = data.avid;
            next.cid = data.cid;
            next.duration = data.duration;
            next.startPosition = position;
            data = next;
        }
    }
}
