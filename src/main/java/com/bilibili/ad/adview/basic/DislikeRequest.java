/*
 * Builds form parameters for dislike and undo-dislike reports on feed ads, related videos and
 * panel ads, and sends them through a DislikeApiService made by ServiceFactory. All five public
 * methods start from buildCommonParams, add their own optional keys, then enqueue the call before
 * returning it, so the returned call has already been started. Both video methods and the panel
 * method use the same videoDislike endpoint.
 */
package com.bilibili.ad.adview.basic;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.ApiCall;
import app.player.DeviceInfo2;
import android.support.v4.util.ArrayMap;

import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.ad.adview.videodetail.panel.model.Dm;
import com.bilibili.ad.adview.videodetail.relate.AvAd;
import com.bilibili.ad.adview.videodetail.upper.CM;
import com.bilibili.adcommon.basic.dislike.DislikeApiService;
import com.bilibili.adcommon.commercial.AdItem;
import com.bilibili.okretro.ServiceFactory;

/**
 * Each method builds its request parameters, sends it in the background and returns the call it has
 * started.
 */
public class DislikeRequest {


    /**
     * 上报信息流广告的不喜欢原因
     */
    public static ApiCall feedDislike(String func, FeedAdInfo feedAdInfo, String goTo, int cmReasonId) {
        ArrayMap<String, String> map = buildCommonParams(func, feedAdInfo);

        // goto is left out when goTo is null or empty rather than sent blank.
        if (!TextUtils.isEmpty(goTo)) {
            map.put("goto", goTo);
        }

        // cm_reason_id is sent for every value, 0 included.
        map.put("cm_reason_id", String.valueOf(cmReasonId));

        ApiCall<Void> result = ServiceFactory.create(DislikeApiService.class).feedDislike(map);
        result.enqueue();
        return result;
    }

    /**
     * 撤销信息流广告的不喜欢
     */
    public static ApiCall cancelFeedDislike(String func, FeedAdInfo feedAdInfo, String goTo, int cmReasonId) {
        ArrayMap<String, String> map = buildCommonParams(func, feedAdInfo);

        if (!TextUtils.isEmpty(goTo)) {
            map.put("goto", goTo);
        }

        map.put("cm_reason_id", String.valueOf(cmReasonId));

        // Same keys as feedDislike, sent to the cancel endpoint instead.
        ApiCall<Void> result = ServiceFactory.create(DislikeApiService.class).cancelFeedDislike(map);
        result.enqueue();
        return result;
    }

    /**
     * 反馈视频推荐不喜欢接口
     */
    public static ApiCall videoDislike(String func, AvAd adVideo) {
        ArrayMap<String, String> map = buildCommonParams(func, adVideo);

        // adVideo is read directly here, so this line needs a non-null adVideo even though
        // buildCommonParams accepts null.
        if (!TextUtils.isEmpty(adVideo.goTo)) {
            map.put("goto", adVideo.goTo);
        }

        ApiCall<Void> result = ServiceFactory.create(DislikeApiService.class).videoDislike(map);
        result.enqueue();
        return result;
    }

    /**
     * 反馈视频推荐不喜欢接口
     */
    public static ApiCall videoDislikeByAvid(String func, @NonNull CM adItem, long avid, int cmReasonId) {
        ArrayMap<String, String> map = buildCommonParams(func, adItem);

        // An avid of 0 is treated as absent and not sent.
        if (avid != 0) {
            map.put("avid", String.valueOf(avid));
        }
        map.put("cm_reason_id", String.valueOf(cmReasonId));
        ApiCall<Void> result = ServiceFactory.create(DislikeApiService.class).videoDislike(map);
        result.enqueue();
        return result;
    }


    /**
     * 反馈视频广告不喜欢接口
     */
    public static ApiCall panelDislike(String func, @NonNull Dm panelItem) {
        ArrayMap<String, String> map = buildCommonParams(func, panelItem);

        // Panel dislikes send only the common keys.
        ApiCall<Void> result = ServiceFactory.create(DislikeApiService.class).videoDislike(map);
        result.enqueue();
        return result;
    }

    /**
     * Collects the keys every request shares: func under access_key if not empty, the creative id
     * under id only if non-zero, ad_cb only if not empty, and buvid always. A null adItem gives
     * only access_key and buvid. For example, func "k", creative id 42 and an empty ad_cb give
     * access_key=k, id=42 and buvid.
     */
    @NonNull
    private static ArrayMap<String, String> buildCommonParams(String func, AdItem adItem) {
        ArrayMap<String, String> map = new ArrayMap<>();
        if (!TextUtils.isEmpty(func)) {
            map.put("access_key", func);
        }
        if (adItem != null && adItem.getCreativeId() != 0) {
            map.put("id", String.valueOf(adItem.getCreativeId()));
        }
        if (adItem != null && !TextUtils.isEmpty(adItem.getAdCb())) {
            map.put("ad_cb", adItem.getAdCb());
        }
        map.put("buvid", DeviceInfo2.getBuvid());
        return map;
    }


}
