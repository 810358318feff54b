package tv.danmaku.biliplayer.basic.context;

import tv.danmaku.videoplayer.core.danmaku.BaseDanmakuMaskParams;
import tv.danmaku.videoplayer.core.danmaku.BaseDanmakuSubtitleParams;

/**
 * The danmaku view of one video page, as the page's danmaku answer gives it: whether danmaku is
 * closed there, its segments (page size and count), its mask and its subtitle tracks.
 */
public class BaseDanmakuPageParams {
    private boolean enabled;
    private long timestamp;
    private int index;
    private BaseDanmakuMaskParams maskParams;
    private BaseDanmakuSubtitleParams subtitleParams;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public BaseDanmakuMaskParams getMaskParams() {
        return maskParams;
    }

    public void setMaskParams(BaseDanmakuMaskParams maskParams) {
        this.maskParams = maskParams;
    }

    public BaseDanmakuSubtitleParams getSubtitleParams() {
        return subtitleParams;
    }

    public void setSubtitleParams(BaseDanmakuSubtitleParams subtitleParams) {
        this.subtitleParams = subtitleParams;
    }
}
