package common;

import app.player.DanmakuAdTracker;

import com.bilibili.ad.adview.videodetail.panel.model.Dm;
import com.bilibili.ad.adview.videodetail.panel.model.Icon;

import java.util.List;

import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuBean;

/**
 * The danmaku ad reports of an uploader's video, which belongs to no season: the same reports as
 * a season episode's, with the season fields left empty.
 */
public class UgcDanmakuAdTracker extends DanmakuAdTracker {
    public UgcDanmakuAdTracker(Icon icon, List<AdDanmakuBean> danmakuBeans, List<Dm> adsInfo) {
        super(icon, "", "", "", danmakuBeans, adsInfo);
    }
}
