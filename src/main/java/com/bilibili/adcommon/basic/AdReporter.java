/*
 * Static facade for ad reporting. Most methods forward one-to-one to the commercial AdReporter,
 * sometimes to a differently named method. Visibility-based impressions first pass a local
 * visible-rect check and are then handed to AdVisibilityReporter, whose delayed reports
 * cancelReports can clear.
 */
package com.bilibili.adcommon.basic;

import android.graphics.Rect;
import android.view.View;

import com.bilibili.adcommon.commercial.AdBundle;
import com.bilibili.adcommon.commercial.AdItem;
import com.bilibili.adcommon.commercial.Motion;

import org.jetbrains.annotations.Nullable;

public class AdReporter {

    /**
     * A null view is ignored. getLocalVisibleRect returns false when no part of the view is on
     * screen, so those views never reach the visibility reporter.
     */
    public static void reportWhenVisible(View view, AdItem ad) {
        if (view == null) {
            return;
        }
        Rect visibleRect = new Rect();
        if (view.getLocalVisibleRect(visibleRect)) {
            AdVisibilityReporter.reportWhenVisible(view, ad);
        }

    }

    /**
     * Drops delayed strict-show reports that are still pending, for example when the ad list goes
     * away.
     */
    public static void cancelReports() {
        AdVisibilityReporter.cancelPending();
    }

    public static void reportImpression(AdItem itemValue) {
        com.bilibili.adcommon.commercial.AdReporter.reportExpose(itemValue);
    }

    public static void reportStrictShow(AdItem ad) {
        com.bilibili.adcommon.commercial.AdReporter.reportStrictShow(ad);
    }

    /**
     * Forwards to the commercial reportPlay method.
     */
    public static void reportDownload(AdItem ad) {
        com.bilibili.adcommon.commercial.AdReporter.reportPlay(ad);
    }

    public static void reportEvent(String type, AdItem ad, @Nullable AdBundle adBundle) {
        com.bilibili.adcommon.commercial.AdReporter
                .reportUrlWithExtras(type, ad, adBundle);
    }

    public static void reportEventWithCallback(String type, AdItem ad, @Nullable AdBundle subAdItem) {
        com.bilibili.adcommon.commercial.AdReporter
                .reportUrlOnceWithExtras(type, ad, subAdItem);
    }

    /**
     * Forwards to reportShowUrls, not to the commercial reportPlay.
     */
    public static void reportPlay(AdItem ad) {
        com.bilibili.adcommon.commercial.AdReporter.reportShowUrls(ad);
    }

    /**
     * Click URLs are reported together with the motion data.
     */
    public static void reportWithMotion(AdItem ad, Motion motion) {
        com.bilibili.adcommon.commercial.AdReporter.reportClickUrls(ad, motion);
    }
}
