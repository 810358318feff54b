package com.bilibili.bplus.followingcard.helper;

import android.content.Context;

import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab;

/**
 * The parameters of a dynamic's report that the page gives.
 */
public class ReportParamHelper {

    /** Where the report is sent from: the page tab the user is on. */
    public static String getSource(Context context) {
        return FollowingTracePageTab.INSTANCE.getPageTab();
    }
}
