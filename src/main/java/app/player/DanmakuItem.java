package app.player;

import android.util.SparseArray;

/**
 * One danmaku as the parser builds it for display: its type, time in ms, text, size, colours and
 * how long it shows, with tags that other parts hang on it (the pool under 1080).
 */
public class DanmakuItem {

    private int type;
    private long time;
    private Object displayContext;
    private SparseArray<Object> tags;
    private boolean removed;

    public CharSequence text;
    public float textSize;
    public int textColor;
    public int textShadowColor;
    public DanmakuDuration duration;
    public int mode;
    public int index;
    public float rotationZ;
    public float rotationY;
    public String danmakuId;
    /** Drawn before (higher) or after (lower) the others; 0 for most. */
    public int priority;
    /** The flag values of the context that made it (the engine's {@code DanmakuContext.flags}). */
    public Object tag;

    public DanmakuItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setDisplayContext(Object displayContext) {
        this.displayContext = displayContext;
    }

    /**
     * True once removed, or once the display clock (the display context, when it is a {@code DanmakuTimer}) has
     * passed this danmaku's end.
     */
    public boolean isTimeOut() {
        return removed || displayContext instanceof tv.danmaku.videoplayer.core.danmaku.DanmakuTimer && duration != null
                && ((tv.danmaku.videoplayer.core.danmaku.DanmakuTimer) displayContext).getCurrentTime() > time + duration.millis;
    }

    /**
     * True while the display clock has not reached this danmaku yet.
     */
    public boolean isOutside() {
        return displayContext instanceof tv.danmaku.videoplayer.core.danmaku.DanmakuTimer
                && ((tv.danmaku.videoplayer.core.danmaku.DanmakuTimer) displayContext).getCurrentTime() < time;
    }

    public long getDuration() {
        return duration == null ? 0 : duration.millis;
    }

    /**
     * Where the display laid it out; the stand-in display (app.player.DanmakuView) lays nothing
     * out, so 0.
     */
    public float getLeft() {
        return 0;
    }

    public float getTop() {
        return 0;
    }

    /** Takes it off the screen: from now on it counts as timed out. */
    public void remove() {
        removed = true;
    }

    public void setTag(int key, Object value) {
        if (tags == null) {
            tags = new SparseArray<>();
        }
        tags.put(key, value);
    }

    public Object getTag(int key) {
        return tags == null ? null : tags.get(key);
    }
}
