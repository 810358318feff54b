/*
 * Report payload that adds a preload flag to the default UI event info, so the entry and
 * load-finish events can tell a pooled preloaded web view from a newly created one.
 */
package com.bilibili.ad.adview.web.bean;

import android.support.annotation.Keep;

import com.bilibili.adcommon.event.DefaultUIEventReportInfo;

@Keep
public class H5PreloadReportInfo extends DefaultUIEventReportInfo {

    /**
     * true 表示预加载
     */
    private boolean is_preload;

    /**
     * Leaves the preload flag at false.
     */
    public H5PreloadReportInfo(String eventId, String adCb, String sessionId) {
        super(eventId, adCb, sessionId);
    }

    public H5PreloadReportInfo(String eventId, String adCb, String sessionId, boolean isPreload) {
        super(eventId, adCb, sessionId);
        this.is_preload = isPreload;
    }

    public boolean isIs_preload() {
        return is_preload;
    }

    public void setIs_preload(boolean is_preload) {
        this.is_preload = is_preload;
    }
}
