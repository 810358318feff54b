/*
 * Gathers the ids of the current video from PlayerParams, together with the ad control and monitor
 * config from the cm extra JSON. It answers the controller's questions: whether to fetch, whether
 * the video is OGV, whether the episode has a recommendation, which monitor URLs apply, and which
 * request parameters to send. adsControl is parsed once in the constructor, while monitor_info is
 * parsed again on each monitor query.
 */
package com.bilibili.ad.adview.videodetail.danmaku;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.ad.adview.videodetail.VideoAdDanmakuApiService;
import com.bilibili.ad.adview.videodetail.danmaku.bean.AdMonitorInfo;
import com.bilibili.ad.adview.videodetail.danmaku.bean.AdMonitorReportUrls;
import com.bilibili.ad.adview.videodetail.danmaku.bean.AdsControl;

import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.basic.context.PlayerParams;

class AdDanmakuParams {
    private long avId;
    private long cid;
    private long episodeId;
    private long seasonId;
    private int seasonType;

    public long getAvId() {
        return avId;
    }

    public long getCid() {
        return cid;
    }

    public long getEpisodeId() {
        return episodeId;
    }

    public long getSeasonId() {
        return seasonId;
    }

    public int getSeasonType() {
        return seasonType;
    }

    @Nullable
    private AdsControl adsControl;
    @Nullable
    private JSONObject extraJson;


    AdDanmakuParams(@Nullable JSONObject extraJson, @NonNull PlayerParams playerParams) {
        this.extraJson = extraJson;
        this.avId = playerParams.getAvid();
        this.cid = playerParams.getCid();
        // The season type comes from the params bundle and is -1 when the key is absent.
        this.seasonType = ParamsBundle.fromParams(playerParams).getValue("bundle_key_season_type", -1);
        // Without resolve params, episodeId and seasonId stay 0, which makes isOgv false.
        if (playerParams.videoParams != null && playerParams.videoParams.resolveParams != null) {
            this.episodeId = playerParams.videoParams.resolveParams.mEpisodeId;
            try {
                // A null or non-numeric season id makes Long.valueOf throw NumberFormatException,
                // so seasonId becomes -1 rather than 0. With a non-zero episodeId, isOgv is then
                // still true.
                this.seasonId = Long.valueOf(playerParams.videoParams.resolveParams.mSeasonId);
            } catch (NumberFormatException e) {
                this.seasonId = -1;
            }
        }

        if (extraJson != null) {
            String adControl = extraJson.getString("ads_control");
            try {
                // If parsing fails, adsControl stays null, which makes both shouldLoadDm and
                // hasRecommend return false.
                this.adsControl = JSON.parseObject(adControl, AdsControl.class);
            } catch (Exception ex) {
                BLog.e(ex.getMessage());
            }
        }
    }

    /**
     * 是否需要加载其他的 api 的弹幕和引导卡
     *
     * @return true ，加载
     */
    boolean shouldLoadDm() {
        if (adsControl != null) {
            // A match on either cid or episodeId is enough. For a UGC video episodeId is usually
            // 0, so in practice the cid decides.
            if (adsControl.shouldLoadDm(this.cid) || adsControl.shouldLoadDm(this.episodeId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前 cid 是否有监测url
     */
    boolean hasMonitor() {
        // Parses monitor_info again on each call. It returns true at the first entry whose cid
        // equals this.cid, and false when nothing matches or parsing throws.
        boolean hasMonitor = false;
        if (extraJson != null) {
            String adMonitor = extraJson.getString("monitor_info");
            try {
                List<AdMonitorInfo> monitors = JSON.parseArray(adMonitor, AdMonitorInfo.class);

                if (monitors != null && monitors.size() > 0) {
                    for (AdMonitorInfo info : monitors) {
                        if (info.cid == this.cid) {
                            hasMonitor = true;
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                BLog.e(ex.getMessage());
            }
        }
        return hasMonitor;
    }

    /**
     * is season
     */
    boolean isOgv() {
        // Both ids must be non-zero. For example, episodeId 7 with seasonId -1 counts as OGV,
        // while episodeId 0 never does.
        return episodeId != 0 && seasonId != 0;
    }

    @Nullable
    AdMonitorReportUrls getMonitorUrls() {
        AdMonitorReportUrls monitor = null;
        if (extraJson != null) {
            String adMonitor = extraJson.getString("monitor_info");
            try {
                List<AdMonitorInfo> monitors = JSON.parseArray(adMonitor, AdMonitorInfo.class);

                if (monitors != null && monitors.size() > 0) {
                    for (AdMonitorInfo info : monitors) {
                        if (info.cid == this.cid) {
                            monitor = info.getMonitor();
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                BLog.e(ex.getMessage());
            }
        }
        // monitor holds the first matching entry's URLs. hasMonitor parses the same JSON again and
        // is false when no entry matched or parsing failed.
        return this.hasMonitor() ? monitor : null;
    }

    /**
     * 当前的 season 是否开启推荐
     *
     * @return 是否开启
     */
    boolean hasRecommend() {
        boolean hasRecommend = false;
        if (adsControl != null && adsControl.eps != null) {
            // The first eps entry whose epid matches decides. With no match, or with no control
            // data, the result is false.
            for (int i = 0; i < adsControl.eps.size(); i++) {
                if (adsControl.eps.get(i).epid == this.episodeId) {
                    hasRecommend = adsControl.eps.get(i).has_recommend;
                    break;
                }
            }
        }
        return hasRecommend;
    }


    /**
     * 构建 数据请求需要用的 参数
     *
     * @return VideoAdParamsMap
     */
    VideoAdDanmakuApiService.VideoAdParamsMap buildParams() {
        VideoAdDanmakuApiService.VideoAdParamsMap params = new VideoAdDanmakuApiService.VideoAdParamsMap();
        // OGV requests are keyed by season and episode, and all others by cid and avid.
        if (isOgv()) {
            params.createOgvParams(this.seasonId, this.episodeId);
        } else {
            params.createUgcParams(this.cid, this.avId);
        }
        return params;
    }
}
