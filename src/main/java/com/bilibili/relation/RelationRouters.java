/*
 * Route actions for the follow feature. The two page routes turn request extras into a follow-page
 * Uri, tagged as fans or follow. The group route opens a RelationReporter dialog on the calling
 * activity. The block and follow routes check their extras at once and return a Callable that
 * sends a changeRelation request only when it is called. Each class is standalone and shares no
 * state with the others.
 */
package com.bilibili.relation;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import app.player.RelationReporter;
import app.player.ResponseHelper;

import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.relation.api.RelationService;

import java.util.concurrent.Callable;

/**
 * 和关注相关的router，关注相关界面和操作等等
 */
public class RelationRouters {

    /**
     * 打开粉丝界面
     */
    public static class FansRouter implements com.bilibili.lib.router.Action {
        @NonNull
        @Override
        public Object act(RouteRequest2 request) {
            // The result is a Uri for the router to open, not a screen that has already been
            // shown.
            return buildFansUri(request);
        }

        @NonNull
        public Uri buildFansUri(RouteRequest2 request) {
            Uri.Builder builder = Uri.parse("https://space.bilibili.com/h5/follow").buildUpon();
            if (request != null) {
                Bundle extras = request.extras;
                // With a request but no extras, the result is the bare page Uri with no query at
                // all.
                if (extras == null) {
                    return builder.build();
                }
                long mid = extras.getLong("mid", 0);
                // newfans is added whenever extras exist, even when no valid mid follows; a
                // missing key gives "0".
                builder.appendQueryParameter("newfans", String.valueOf(extras.getInt("newfans", 0)));
                mid = mid == 0 ? extras.getInt("mid") : mid;
                // A mid of zero or below adds neither mid nor type, so the page opens without a
                // user.
                if (mid > 0) {
                    builder.appendQueryParameter("mid", String.valueOf(mid));
                    builder.appendQueryParameter("type", "fans");
                }
            }
            return builder.build();
        }
    }

    /**
     * 打开关注
     */
    public static class FollowRouter implements com.bilibili.lib.router.Action {
        @NonNull
        @Override
        public Object act(RouteRequest2 request) {
            return buildFollowUri(request);
        }

        @NonNull
        public Uri buildFollowUri(RouteRequest2 request) {
            Uri.Builder builder = Uri.parse("https://space.bilibili.com/h5/follow").buildUpon();
            if (request != null && request.extras != null) {
                long mid = request.extras.getLong("mid", 0);
                // Same int fallback as the fans route. Here no newfans parameter is added.
                mid = mid == 0 ? request.extras.getInt("mid") : mid;
                if (mid > 0) {
                    builder.appendQueryParameter("mid", String.valueOf(mid));
                    builder.appendQueryParameter("type", "follow");
                }
            }
            return builder.build();
        }
    }

    public static class AttentionGroupRouter implements com.bilibili.lib.router.Action {
        @Override
        public Object act(RouteRequest2 request) {
            return showAttentionGroup(request);
        }

        public Void showAttentionGroup(RouteRequest2 request) {
            // A context that is not a FragmentActivity, or an activity that is finishing, shows
            // nothing. Either way the route returns null.
            if (request.context instanceof FragmentActivity) {
                FragmentActivity act = (FragmentActivity) request.context;
                if (!act.isFinishing()) {
                    RelationReporter reporter = new RelationReporter();
                    // The route extras become the dialog's arguments unchanged, and the dialog is
                    // shown under the tag "attention_group".
                    reporter.setArguments(request.extras);
                    reporter.show(act.getSupportFragmentManager(), "attention_group");
                }
            }
            return null;
        }
    }

    //屏蔽（拉黑）
    public static class BlockRouter implements com.bilibili.lib.router.Action {

        @Override
        public Object act(RouteRequest2 request) {
            return createBlockTask(request);
        }

        public Callable<Void> createBlockTask(RouteRequest2 request) {
            Bundle extras = request.extras;
            if (extras == null) {
                throw new IllegalArgumentException("router extra == null");
            }

            String accessKey = extras.getString("access_key");
            // A mid of -1 marks it as absent. A missing from reads as 0, which is Bundle.getInt's
            // default.
            long mid = extras.getLong("mid", -1);
            int from = extras.getInt("from");
            int action = extras.getInt("action", -1);
            int actionType;
            // Action 0 maps to code 5 and action 1 to code 6, the same codes RelationApi uses for
            // addToBlackList and removeFromBlackList. Any other value, including a missing action,
            // gives -1 and is rejected below.
            switch (action) {
                case 0:
                    actionType = 5;
                    break;
                case 1:
                    actionType = 6;
                    break;
                default:
                    actionType = -1;
                    break;
            }

            // Bad input fails when the route is acted on, not later when the Callable runs.
            if (TextUtils.isEmpty(accessKey) || mid == -1 || actionType == -1) {
                throw new IllegalArgumentException("wrong args");
            }

            // Nothing touches the network until the caller invokes the Callable. The request then
            // runs through execute(), and its response is passed to ResponseHelper.getGeneralBody.
            return () -> ResponseHelper.getGeneralBody(
                    ServiceFactory.createService(RelationService.class)
                            .changeRelation(accessKey, mid, actionType, from).execute());
        }
    }

    //关注和取消关注
    public static class FollowActionRouter implements com.bilibili.lib.router.Action {
        @Override
        public Object act(RouteRequest2 request) {
            return createFollowTask(request);
        }

        public Callable<Void> createFollowTask(RouteRequest2 request) {
            Bundle extras = request.extras;
            if (extras == null) {
                throw new IllegalArgumentException("router extra == null");
            }

            String accessKey = extras.getString("access_key");
            long mid = extras.getLong("mid", -1);
            int from = extras.getInt("from");
            int action = extras.getInt("action", -1);
            int actionType;
            // Action 0 maps to code 1 and action 1 to code 2, matching RelationApi.follow and
            // unfollow. Validation and the deferred request work as in the block route.
            switch (action) {
                case 0:
                    actionType = 1;
                    break;
                case 1:
                    actionType = 2;
                    break;
                default:
                    actionType = -1;
                    break;
            }

            if (TextUtils.isEmpty(accessKey) || mid == -1 || actionType == -1) {
                throw new IllegalArgumentException("wrong args");
            }

            return () -> ResponseHelper.getGeneralBody(
                    ServiceFactory.createService(RelationService.class)
                            .changeRelation(accessKey, mid, actionType, from).execute());
        }
    }
}
