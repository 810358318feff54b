package app.player;

import android.os.SystemClock;

import tv.danmaku.videoplayer.core.danmaku.DanmakuTimer;

/**
 * A danmaku view's clock (ms): the time its danmaku show by, which runs while the view plays.
 */
public class DanmakuLine implements DanmakuTimer {

    private long position;
    private long startedAt = -1;

    @Override
    public long getCurrentTime() {
        return isRunning() ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    @Override
    public boolean isRunning() {
        return startedAt >= 0;
    }

    @Override
    public void reset() {
        position = 0;
        startedAt = -1;
    }

    public void start() {
        if (!isRunning()) {
            startedAt = SystemClock.uptimeMillis();
        }
    }

    public void pause() {
        position = getCurrentTime();
        startedAt = -1;
    }

    public void seekTo(long time) {
        position = time;
        if (isRunning()) {
            startedAt = SystemClock.uptimeMillis();
        }
    }
}
