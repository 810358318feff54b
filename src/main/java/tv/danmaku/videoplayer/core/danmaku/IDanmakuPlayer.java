package tv.danmaku.videoplayer.core.danmaku;

/**
 * The danmaku layer that a danmaku controller (app.player.DanmakuContext2) drives: its options by
 * name, and who hears when danmaku are shown.
 */
public interface IDanmakuPlayer {

    enum DanmakuOptionName {
        TEXTSIZE_SCALE, STROKEWIDTH_SCALING, TRANSPARENCY, SCROLL_SPPED_FACTOR, MAX_ON_SCREEN,
        SCREEN_DOMAIN, DUPLICATE_MERGING, BLOCK_USER, BLOCK_DANMAKU_ON_SCREEN, BLOCK_TOP,
        BLOCK_BOTTOM, BLOCK_SCROLL, BLOCK_SPECIAL, BLOCK_COLORFUL, DANMAKU_RECOMMAND,
        DANMAKU_MASK_ENABLE, DANMAKU_MASK_RESTART, DANMAKU_SUBTITLE_RESOLVED,
        DANMAKU_SUBTITLE_BLOCK, DANMAKU_BLOCK_BY_SUBTITLE
    }

    void setOnDanmakuShownListener(OnDanmakuShownListener listener);

    void setOnDanmakuClickListener(app.player.DanmakuViewBase.ClickListener listener, float offsetX, float offsetY);

    /** Reads the player's danmaku again, for drawing them off screen. */
    app.player.DanmakuParser2 getParser();
}
