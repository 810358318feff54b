package tv.danmaku.videoplayer.core.danmaku.comment;

/**
 * Decides which comments a danmaku layer leaves out; PlayerContext.setDanmakuCommentFilter hands
 * it to the layer.
 */
public interface CommentFilter {
    /** True leaves the comment out. */
    boolean filter(Danmaku danmaku);
}
