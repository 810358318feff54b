package tv.danmaku.videoplayer.core.danmaku.comment;

/** A subtitle line shown as a danmaku (type 7): it stays in place for its own duration, in ms. */
public class SubtitleComment extends FixedDanmaku {
    public long duration;

    @Override
    public int getType() {
        return 7;
    }
}
