package com.bilibili.ad.adview.web.bean;

import android.support.annotation.Keep;

import com.bilibili.adcommon.event.DefaultUIEventReportInfo;

/**
 * A page event with how long the page stayed open, in milliseconds.
 */
@Keep
public class H5RemainReportInfo extends DefaultUIEventReportInfo {

    private long remain_time;

    public H5RemainReportInfo(String eventId, String adCb, String url, long remainTime) {
        super(eventId, adCb, url);
        this.remain_time = remainTime;
    }

    public long getRemain_time() {
        return remain_time;
    }
}
