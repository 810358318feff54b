/*
 * Static helpers that send ad events for a Dm: the float layer's visible duration, impression plus
 * play when an item shows, and a click event followed by a motion-click report.
 */
package com.bilibili.ad.adview.videodetail.danmaku;

import android.text.TextUtils;

import com.bilibili.ad.adview.videodetail.panel.model.Dm;
import com.bilibili.adcommon.basic.AdReporter;
import com.bilibili.adcommon.commercial.AdBundle;
import com.bilibili.adcommon.event.EventParams;
import com.bilibili.adcommon.event.UiEvents;

/**
 * 数据上报的工具类
 */
class AdDanmakuReporter{


    /**
     * 浮层悬浮时长上报
     */
    static void reportFloatShowTime(Dm danmuPanelItem) {
        if (danmuPanelItem != null) {
            // The duration is measured from the item's startShowTime to now. For example, a start
            // of 1000 and a current time of 4500 report 3500 ms.
            long duration = System.currentTimeMillis() - danmuPanelItem.startShowTime;
            EventParams params = new EventParams.Builder()
                    .showTime(duration)
                    .build();
            // A null or empty H5 page URL is sent as an empty string.
            UiEvents.reportEventWithParams("float_ad_showtime", danmuPanelItem.getAdCb(), TextUtils.isEmpty(danmuPanelItem.getH5PageUrl()) ? "" : danmuPanelItem.getH5PageUrl(), params);
        }
    }

    static void reportShow(Dm item) {
        AdReporter.reportImpression(item);
        AdReporter.reportPlay(item);
    }

    static void reportClick(Dm item) {
        // 上报 click 事件
        AdReporter.reportEvent("click", item, new AdBundle.Builder().setEventFrom("floating_ad").build());
        //上报 click
        AdReporter.reportWithMotion(item, null);
    }
}
