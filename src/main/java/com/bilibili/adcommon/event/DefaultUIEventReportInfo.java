/*
 * Mutable holder for the three fields that UiEvents.reportInfo requires; fastjson serializes it
 * through its getters, so the JSON keys come out as event, ad_cb and url.
 */
package com.bilibili.adcommon.event;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

/**
 * Reflective serialization by fastjson depends on this class and its getters surviving code
 * shrinking.
 */
@Keep
public class DefaultUIEventReportInfo implements ReportInfo {
    private String event;
    private String ad_cb;
    private String url;

    public DefaultUIEventReportInfo(@NonNull String event, @NonNull String ad_cb, @NonNull String url) {
        this.event = event;
        this.ad_cb = ad_cb;
        this.url = url;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getAd_cb() {
        return ad_cb;
    }

    public void setAd_cb(String ad_cb) {
        this.ad_cb = ad_cb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
