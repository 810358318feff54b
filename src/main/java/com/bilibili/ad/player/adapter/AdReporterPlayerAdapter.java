/*
 * Turns playback position into one-time milestone reports and periodic progress reports. A start
 * event fires extra event 104 and starts a task that polls position and duration every 600 ms.
 * Each poll reports the 3 s and 5 s marks and the 25, 50 and 75 percent marks once each, then the
 * current progress. A toggle event with true restarts polling and false stops it, as does extra
 * state 65568. Every report carries isFirstPlay, which a start sets and a replay clears.
 */
package com.bilibili.ad.player.adapter;

import android.support.annotation.NonNull;

import app.player.EventHub;
import app.player.PlayerContext2;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;

public class AdReporterPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {

    private static final int AUTO_REFRESH_PERIOD = 600;//ms
    private static final int OFFSET = 500;

    /**
     * These flags are not reset on start or replay, so each mark is reported at most once per
     * adapter instance.
     */
    private boolean has25p;
    private boolean has50p;
    private boolean has75p;
    private boolean has3s;
    private boolean has5s;
    private boolean isFirstPlay = true;

    public AdReporterPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this, "AdPlayerEventPLAYER_START");
        registerEvent(this, "AdPlayerEventPLAYER_COMPLETE");
        registerEvent(this, "AdPlayerEventPLAYER_REPLAY");
        registerEvent(this, "AdPlayerEventPLAYER_PROGRESSING");
        registerEvent(this, "AdPlayerEventPLAYER_TOGGLE");
    }

    @Override
    public void onEvent(String event, Object... args) {
        if ("AdPlayerEventPLAYER_START".equals(event)) {
            isFirstPlay = true;
            onVideoStart();
        } else if ("AdPlayerEventPLAYER_COMPLETE".equals(event)) {
            onVideoComplete(isFirstPlay);
        } else if ("AdPlayerEventPLAYER_REPLAY".equals(event)) {
            isFirstPlay = false;
        } else if ("AdPlayerEventPLAYER_TOGGLE".equals(event)) {
            if (args != null && args.length >= 1 && args[0] != null && args[0] instanceof Boolean) {
                // Only a Boolean first argument acts; any other argument list is ignored.
                if ((Boolean) args[0]) {
                    runRefreshTask();
                } else {
                    removeCallbacks(mAdRefreshTask);
                }
            }
        }
    }

    @Override
    public void onExtraInfo(int extraState, Object... args) {
        switch (extraState) {
            case 65568:
                removeCallbacks(mAdRefreshTask);
                break;
        }
    }


    /**
     * Re-posts itself after each run, so polling continues until removeCallbacks takes it off the
     * queue.
     */
    private Runnable mAdRefreshTask = new Runnable() {
        @Override
        public void run() {
            processProcessing();
            // 循环刷新
            postDelay(this, AUTO_REFRESH_PERIOD);
        }
    };

    private void runRefreshTask() {
        // Removing first keeps a repeated start or toggle from running two polling loops at once.
        removeCallbacks(mAdRefreshTask);
        post(mAdRefreshTask);
    }

    /**
     * Half-open window [center - 500, center + 500); for center 3000 that is 2500 up to 3499. The
     * window is 1000 ms wide, wider than the 600 ms poll period, so steady playback lands at least
     * one poll inside it.
     */
    private static boolean isInInterval(int done, int center) {
        return -OFFSET + center <= done && done < OFFSET + center;
    }

    private void processProcessing() {
        int progress = getCurrentPosition();
        int length = getDuration();
        if (!has3s && isInInterval(progress, 3000)) {
            onVideo3s(isFirstPlay);
            has3s = true;
        }
        if (!has5s && isInInterval(progress, 5000)) {
            onVideo5s(isFirstPlay);
            has5s = true;
        }

        // Truncated to whole milliseconds; a 10001 ms video gives 2500, 5000 and 7500.
        int point25p = (int) (length * 0.25f);
        int point50p = (int) (length * 0.5f);
        int point75p = (int) (length * 0.75f);

        // The else-if chain reports at most one percentage mark per poll. With a 2000 ms video,
        // position 700 lies in both the 25% window [0,1000) and the 50% window [500,1500). So 25%
        // fires now, and 50% waits for a later poll that is still in its window.
        if (!has25p && isInInterval(progress, point25p)) {
            onVideo25p(isFirstPlay);
            has25p = true;
        } else if (!has50p && isInInterval(progress, point50p)) {
            onVideo50p(isFirstPlay);
            has50p = true;
        } else if (!has75p && isInInterval(progress, point75p)) {
            onVideo75p(isFirstPlay);
            has75p = true;
        }

        onVideoProgress(isFirstPlay, progress, length);
    }

    private void onVideoStart() {
        feedExtraEvent(104);
        runRefreshTask();
    }

    private void onVideoComplete(boolean isFirstPlay) {
        feedExtraEvent(105, isFirstPlay);
    }

    private void onVideo25p(boolean isFirstPlay) {
        feedExtraEvent(112, isFirstPlay);
    }

    private void onVideo50p(boolean isFirstPlay) {
        feedExtraEvent(113, isFirstPlay);
    }

    private void onVideo75p(boolean isFirstPlay) {
        feedExtraEvent(114, isFirstPlay);
    }

    private void onVideo3s(boolean isFirstPlay) {
        feedExtraEvent(115, isFirstPlay);
    }

    private void onVideo5s(boolean isFirstPlay) {
        feedExtraEvent(116, isFirstPlay);
    }

    private void onVideoProgress(boolean isFirstPlay, int progress, int length) {
        feedExtraEvent(102, isFirstPlay, progress, length);
    }
}
