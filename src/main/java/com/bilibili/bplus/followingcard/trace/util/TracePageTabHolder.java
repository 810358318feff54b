/*
 * Tracks the current and previous page-tab names in a lazily created singleton, shifting current
 * into previous on each setCurrentTab. FollowingReportPageInfo and FollowingDuration read the
 * previous tab and the collapsed current key when building reports.
 */
package com.bilibili.bplus.followingcard.trace.util;

import android.text.TextUtils;

public class TracePageTabHolder {

    private static TracePageTabHolder ourInstance;

    /**
     * Starts as "0" and "sum", so isTabChanged is true before any setCurrentTab.
     */
    private String previousTab = "0";
    private String currentTab = "sum";

    public static synchronized TracePageTabHolder getInstance() {
        if (ourInstance == null) {
            ourInstance = new TracePageTabHolder();
        }
        return ourInstance;
    }

    public String getPreviousTab() {
        return previousTab;
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(String currentTab) {
        // Example: from "sum", setCurrentTab("hot") leaves previousTab "sum" and currentTab "hot";
        // setting "hot" again makes both "hot".
        this.previousTab = this.currentTab;
        this.currentTab = currentTab;
    }

    /**
     * Collapses anything other than video, bangumi or hot to "sum"; currentTab must be non-null
     * here, because a switch on a null String throws NullPointerException.
     */
    public String getCurrentTabKey() {
        String tabKey;
        switch (currentTab) {
            case "video":
                tabKey = "video";
                break;
            case "bangumi":
                tabKey = "bangumi";
                break;
            case "hot":
                tabKey = "hot";
                break;
            case "sum":
            default:
                tabKey = "sum";
                break;
        }

        return tabKey;
    }

    public boolean isTabChanged() {
        // TextUtils.equals treats two nulls as equal, so a null tab does not throw here.
        return !TextUtils.equals(this.currentTab, previousTab);
    }
}
