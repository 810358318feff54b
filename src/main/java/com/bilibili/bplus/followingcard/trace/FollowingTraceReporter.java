/*
 * Sends following-feed trace events to InfoEyesManager. Each public method flattens its input into
 * a positional string array, URL-encodes every entry through encodeArgs, and reports it under one
 * of several fixed event ids, so slot order is the contract with the receiving side. reportPage
 * and reportPageWithLogin build a FollowingReportPageInfo and pass it on to reportPageInfo.
 */
package com.bilibili.bplus.followingcard.trace;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.infoeyes.InfoEyesManager;

public class FollowingTraceReporter {
    public static void reportEvent(FollowingEventInfo eventInfo) {
        String[] params = encodeArgs(
                eventInfo.page,
                eventInfo.origName,
                eventInfo.origType,
                eventInfo.dynamicType,
                eventInfo.dynamicId,
                eventInfo.loginOn,
                eventInfo.loginOff,
                eventInfo.mark,
                eventInfo.eventId,
                eventInfo.msg);
        InfoEyesManager.getInstance().report(false, "000082", params);
        logSent(params);
    }

    public static void reportPageInfo(FollowingReportPageInfo pageInfo) {
        // Twelve slots; args3 and args4 carry the page id and activity name set through
        // FollowingReportPageInfo.
        String[] params = encodeArgs(
                pageInfo.page,
                pageInfo.pageTab,
                pageInfo.refPage,
                pageInfo.jumpFrom,
                pageInfo.msg,
                pageInfo.status,
                pageInfo.args1,
                pageInfo.args2,
                pageInfo.args3,
                pageInfo.args4,
                pageInfo.dynamicId,
                pageInfo.origId);
        InfoEyesManager.getInstance().report(false, "000346", params);
        logSent(params);
    }

    public static void reportPage(String page) {
        // Blanks the tab and ref page that the constructor read from TracePageTabHolder, so this
        // report carries empty tabs.
        reportPageInfo(new FollowingReportPageInfo(page).setPageTabAndRef("", ""));
    }

    public static void reportPageWithLogin(String page, Context context) {
        FollowingReportPageInfo info = new FollowingReportPageInfo(page)
                .setPageTabAndRef("", "");
        // Status is replaced by the live account check, overriding the cached flag the constructor
        // took.
        reportPageInfo(info.setLoginStatus(context));
    }

    public static void reportDynamicEvent(FollowDynamicEvent dynamicEvent) {
        String[] params = encodeArgs(
                dynamicEvent.eventId, dynamicEvent.origType, dynamicEvent.origName, dynamicEvent.origId,
                dynamicEvent.dynamicType, dynamicEvent.dynamicId, dynamicEvent.pageTab, dynamicEvent.status,
                dynamicEvent.mark, dynamicEvent.msg, dynamicEvent.args,
                dynamicEvent.args1, dynamicEvent.args2, dynamicEvent.args3
        );
        InfoEyesManager.getInstance().report(false, "000347", params);
        logSent(params);
    }

    private static void logSent(String[] params) {
    }

    /**
     * Encodes each element in place with Uri.encode and returns the same array, so an array passed
     * in explicitly is changed; a null array becomes an empty one.
     */
    private static String[] encodeArgs(String... objects) {
        if (objects == null) {
            objects = new String[0];
        }
        for (int i = 0; i < objects.length; i++) {
            objects[i] = Uri.encode(objects[i]);
        }
        return objects;
    }

    public static void reportWithCount(String key, String action, String tag, String pageTab,
                                       String dynamicId, String dynamicType, int count) {
        // count becomes a decimal string, so 3 is sent as "3" to fit the all-string slots.
        String[] params = encodeArgs(key, action, tag, pageTab, dynamicId, dynamicType,
                String.valueOf(count));
        InfoEyesManager.getInstance().report(false, "000503", params);

    }

    public static void reportSimple(String action) {
        // The action string goes out as a single argument without passing through encodeArgs.
        InfoEyesManager.getInstance().report(false, "000503", action);
    }

    public static void reportLiveRoom(String page, LiveRoomTraceMsg msg) {
        // Serializes msg to JSON with fastjson and puts it, encoded, in the third of seven slots;
        // every slot other than page and msg is an empty string.
        String[] params = encodeArgs(page, "", JSON.toJSONString(msg), "", "", "", "");
        InfoEyesManager.getInstance().report(false, "000277", params);
    }

    public static void reportLiveRoomId(String roomId) {
        // Sends one encoded slot under the same event id as reportLiveRoom.
        String[] params = encodeArgs(roomId);
        InfoEyesManager.getInstance().report(false, "000277", params);
    }

}
