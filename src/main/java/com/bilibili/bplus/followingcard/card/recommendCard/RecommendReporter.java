/*
 * Sends topic-page recommendation trace events through FollowingTraceReporter and logs the same
 * fields. The mark reflects how many users are shown, and the args carry the current trace id when
 * one exists. The binder uses the same user-count test to choose its layout.
 */
package com.bilibili.bplus.followingcard.card.recommendCard;

import android.text.TextUtils;

import com.bilibili.bplus.followingcard.api.entity.cardBean.RecommendUsersCard;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab;
import com.bilibili.bplus.followingcard.trace.util.TraceIdHolder;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class RecommendReporter {

    /**
     * Three or more users count as many. The binder uses this for its horizontal layout and its
     * adapter type 1.
     */
    static boolean hasManyUsers(List<RecommendUsersCard.TopicRcmdBean.RcmdUsersBean> users){
        return users.size() >= 3;
    }

    public static void reportEvent(String eventId, List<RecommendUsersCard.TopicRcmdBean.RcmdUsersBean> users) {
        reportEvent(eventId, -1, users);
    }

    public static void reportEvent(String eventId, long type) {
        reportEvent(eventId, type, null);
    }

    /**
     * mark is "card" for three or more users, "list" for fewer, and empty when users is null. A
     * type of -1 sends an empty msg; a type of 42 sends "42".
     */
    public static void reportEvent(String eventId, long type, List<RecommendUsersCard.TopicRcmdBean.RcmdUsersBean> users) {
        String mark = "";
        if (users !=null){
            if (hasManyUsers(users)){
                mark = "card";
            }else {
                mark = "list";
            }
        }
        String uidString = "";
        if (type != -1){
            uidString = type+"";
        }
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId(eventId)
                .pageTab()
                .status()
                .mark(mark)
                .msg(uidString)
                .args(getTraceArgs())
                .build());
        // getTraceArgs is called again here, so the log reads the trace id a second time.
        BLog.d("zone_reportEvent","eventId:"+eventId+"_mark:"+mark+"_uidString:"+uidString+"_args:"+getTraceArgs()
        +"_tab:"+ FollowingTracePageTab.INSTANCE.getPageTab());
    }

    private static String getTraceArgs() {
        String tracId = TraceIdHolder.getInstance().getTraceId();
        // With no trace id the args are "1"; with trace id T they become "1;T".
        return TextUtils.isEmpty(tracId)?"1":"1"+";"+tracId;
    }
}
