/*
 * Opens the screen for a tapped history entry. jump picks a route from the entry's type ("pgc",
 * "live", "article", or video for anything else); each route uses the entry's own uri when it has
 * one, or builds one from the type-specific field. When neither exists, the route throws, and jump
 * catches every exception, reports it and logs it instead of crashing the tap. Navigation goes
 * through the global Router, either directly or via the uri-resolver action, which gets the URI
 * and a bili_only flag.
 */
package com.bilibili.app.history.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.ErrorReporter2;

import com.bilibili.app.history.model.HistoryItem;
import com.bilibili.lib.router.Router;

import tv.danmaku.android.log.BLog;

class HistoryJumpHelper {

    public static void jump(@NonNull Context context, @NonNull HistoryItem item) {
        try {
            String typename = item.type;
            // Type strings are compared with the constant first, so a null type falls through to
            // the video route.
            if ("pgc".equals(typename)) {
                jumpToBangumi(context, item);
            } else if ("live".equals(typename)) {
                jumpToLive(context, item);
            } else if ("article".equals(typename)) {
                jumpToArticle(context, item);
            } else {
                jumpToVideo(context, item);
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            BLog.e("HistoryJumpHelper", e.getMessage());
        }
    }

    private static void jumpToVideo(@NonNull Context context, @NonNull HistoryItem item) throws Exception {
        // cid and page stay -1 when an item uri exists but param is null, and -1 is still appended
        // as the query value.
        long cid = -1;
        int page = -1;
        Uri.Builder builder;
        if (!TextUtils.isEmpty(item.uri)) {
            if (null != item.param) {
                cid = item.param.cid;
                page = item.param.page;
            }
            builder = Uri.parse(item.uri).buildUpon();
        } else if (item.av != null) {
            long av = item.av.aid;
            cid = item.av.cid;
            page = item.av.page;
            // For an aid of 123, the path becomes "123" under the video authority, and cid, page,
            // jumpFrom and from_spmid are then added as query parameters.
            builder = new Uri.Builder().scheme("bilibili").authority("video");

            builder.appendPath(String.valueOf(av));
        } else {
            throw new Exception("Check Av history db item");
        }

        int from = 0x40;
        builder.appendQueryParameter("cid", String.valueOf(cid));
        builder.appendQueryParameter("page", String.valueOf(page));
        builder.appendQueryParameter("jumpFrom", String.valueOf(from));
        builder.appendQueryParameter("from_spmid", "main.my-history.0.0");

        // Video links pass bili_only 0 to the resolver, unlike openUri, which passes 1.
        openUriWithBiliOnly(context, builder.build(), false);
    }

    private static void jumpToBangumi(@NonNull Context context, @NonNull HistoryItem item) throws Exception {
        String uri = null;
        if (!TextUtils.isEmpty(item.uri)) {
            uri = item.uri;
        } else if (item.bangumi != null) {
            // The fallback page URL is built from the season id, and it gets the same query
            // parameters as an item uri.
            uri = String.format("http://www.bilibili.com/bangumi/play/ss%s", item.bangumi.seasonId);
        } else {
            throw new Exception("Check Pgc history db item");
        }
        if (!TextUtils.isEmpty(uri)) {
            Uri.Builder builder = Uri.parse(uri).buildUpon();
            builder.appendQueryParameter("intentFrom", String.valueOf(0x18));
            builder.appendQueryParameter("from_spmid", "main.my-history.0.0");
            String url = builder.build().toString();
            // Routed through the uri-resolver action directly, with bili_only given as 0 in the
            // extra.
            Router.getGlobal().withContext(context).withExtra("uri", url).withExtra("bili_only", 0).getInstance("action://main/uri-resolver/");
        }
    }

    private static void jumpToLive(@NonNull Context context, @NonNull HistoryItem item) throws Exception {
        if (!TextUtils.isEmpty(item.uri)) {
            Uri.Builder builder = Uri.parse(item.uri).buildUpon();
            // With an item uri, the jump-from value is added as a query parameter; without one, it
            // is passed as an extra to the live-room route along with the room id.
            builder.appendQueryParameter("extra_jump_from", String.valueOf(0x697f));
            openUri(context, builder.build());
        } else if (item.live != null) {
            jumpToLiveRoom(context, item.live.roomId, 0x697f);
        } else {
            throw new Exception("Check Live history db item");
        }
    }


    private static void jumpToLiveRoom(Context context, long roomId,
                                       int jumpFrom) {
        Router.getGlobal().withContext(context)
                .withExtra("extra_room_id", roomId)
                .withExtra("extra_jump_from", jumpFrom)
                .getInstance("activity://live/live-room");
    }


    private static void jumpToArticle(@NonNull Context context, @NonNull HistoryItem item) throws Exception {
        String uri = null;
        if (!TextUtils.isEmpty(item.uri)) {
            uri = item.uri;
        } else if (item.column != null) {
            // %d needs an integral columnId; otherwise format throws, and jump catches and reports
            // it.
            uri = String.format("bilibili://article/%d", item.column.columnId);
        } else {
            throw new Exception("Check Column history db item");
        }

        if (uri != null) {
            Uri.Builder builder = Uri.parse(uri).buildUpon();
            builder.appendQueryParameter("from", "records");
            String url = builder.build().toString();
            // Articles are routed by their own URL with from=records, not through the
            // uri-resolver.
            Router.getGlobal().withContext(context).getInstance(url);
        }
    }

    /**
     * Always marks the URI as bili_only; the fragment uses this for the login link.
     */
    public static void openUri(@NonNull Context context, @NonNull Uri uri) {
        openUriWithBiliOnly(context, uri, true);
    }

    public static void openUriWithBiliOnly(@NonNull Context context, @NonNull Uri uri, boolean isBiliOnly) {
        Bundle extras = new Bundle();
        extras.putString("uri", uri.toString());
        // The flag is stored as 1 or 0, and the URI as a string, in the bundle read by the
        // resolver route.
        extras.putInt("bili_only", (isBiliOnly ? 1 : 0));
        Router.getGlobal().withContext(context).withExtras(extras).getInstance("action://main/uri-resolver/");
    }

}
