/*
 * Holds the JSON-mapped report URLs for one cid; getMonitor returns that same reportUrls object,
 * which stays null if the JSON lacks report_urls.
 */
package com.bilibili.ad.adview.videodetail.danmaku.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class AdMonitorInfo {

    @JSONField(name = "cid")
    public long cid;

    @JSONField(name = "report_urls")
    public AdMonitorReportUrls reportUrls;

    public AdMonitorReportUrls getMonitor() {
        return reportUrls;
    }

}
