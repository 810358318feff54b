/*
 * Turns web page lifecycle steps into UI event reports through UiEvents. Each method fixes an
 * event id and passes the ad callback string together with the page url. Entry and close reports
 * also carry a timestamp, load finish carries the preload flag, and page show carries the time
 * spent on the page.
 */
package com.bilibili.ad.adview.web;

import com.bilibili.ad.adview.web.bean.H5PreloadReportInfo;
import com.bilibili.ad.adview.web.bean.H5RemainReportInfo;
import com.bilibili.adcommon.event.UiEvents;

/**
 * 广告 WebView 上报
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class AdWebReporter {

    public void reportPreloadEnter(final String adCb, final String url, final boolean isPreload, long
            pageStartTime) {
        UiEvents.reportInfoWithTime(new H5PreloadReportInfo("H5_enter", adCb, url, isPreload),
                pageStartTime);
    }

    public void reportRender(final String adCb, final String url) {
        UiEvents.reportEventWithUrl("H5_render", adCb, url);
    }

    public void reportPageUrl(final String adCb, final String url) {
        UiEvents.reportEventWithUrl("h5_page_url", adCb, url);
    }

    // The event id is chosen by the outcome, so one call site reports both a successful and a
    // failed app call-up.
    public void reportCallUp(boolean success, final String adCb, final String url) {
        UiEvents.reportEventWithUrl(success ? "H5_callup_suc" : "H5_callup_fail", adCb, url);
    }

    public void reportLoadFinish(String adCb, String url, boolean isPreload) {
        H5PreloadReportInfo reportInfo = new H5PreloadReportInfo("load_finish", adCb, url, isPreload);
        UiEvents.reportInfo(reportInfo);
    }

    public void reportClose(String adCb, String url, long pageEndTime) {
        UiEvents.reportEventWithUrlAndTime("H5_close", adCb, url, pageEndTime);
    }

    // Takes the url before the ad callback, unlike the other methods, and passes them on to the
    // info object as ad callback then url.
    public void reportPageShow(String url, String adCb, int pageTime) {
        UiEvents.reportInfo(new H5RemainReportInfo("h5_page_show", adCb, url, pageTime));
    }
}
