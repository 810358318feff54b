/*
 * Turns the web reporter's preload-enter and close hooks into IMax events, each carrying the page
 * id, ad callback and time; the cache flag is not forwarded.
 */
package com.bilibili.ad.adview.imax;

import com.bilibili.ad.adview.web.AdWebReporter;
import com.bilibili.adcommon.event.UiEvents;

public class ImaxWebReportDelegate extends AdWebReporter {

    @Override public void reportPreloadEnter(String pageId,String adCb,boolean isCache, long time) {
        UiEvents.reportEventWithUrlAndTime("imax_h5_enter",pageId,adCb,time);
    }

    @Override public void reportClose(String pageId, String adCb, long time) {
        UiEvents.reportEventWithUrlAndTime("imax_h5_close",pageId,adCb,time);
    }
}
