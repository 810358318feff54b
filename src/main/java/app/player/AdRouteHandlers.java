/*
 * Router actions for ad commands. Each act forwards to handle, which reads the request's extras,
 * calls one static helper and always returns null. One handler cancels a feed dislike for a
 * creative. Two pass the extras to DanmakuReporter and PlayReporter. Two call those reporters'
 * cancel methods and need no request.
 */
package app.player;

import android.os.Bundle;

import com.bilibili.ad.adview.basic.DislikeRequest;
import com.bilibili.ad.adview.feed.model.FeedAdInfo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

public class AdRouteHandlers {

    public static class CreativeClickRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            return handle(request);
        }

        public Void handle(RouteRequest2 request) {
            // A null request does nothing, and a non-null request is expected to carry non-null
            // extras. Missing keys fall back to the Bundle defaults: 0 for creative_id and
            // cm_reason_id, and null for the strings.
            if (request != null) {
                Bundle bundle = request.extras;
                long creativeId = bundle.getLong("creative_id");
                String adCb = bundle.getString("ad_cb");
                String cardGoto = bundle.getString("card_goto");
                int reasonId = bundle.getInt("cm_reason_id");
                // Only the creative id and ad_cb are filled in. The cancel call gets this item,
                // the account access key, card_goto and the reason id.
                FeedAdInfo item = new FeedAdInfo();
                item.creativeId = creativeId;
                item.ad_cb = adCb;
                final String accessKey = BiliAccount.getInstance(request.context).getAccessKey();
                DislikeRequest.cancelFeedDislike(accessKey, item, cardGoto, reasonId);
            }
            return null;
        }
    }

    public static class PreloadParamRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            return handle(request);
        }

        public Void handle(RouteRequest2 request) {
            if (request != null) {
                DanmakuReporter.reportFromBundle(request.extras);
            }
            return null;
        }
    }

    public static class PreloadResetRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            return handle(request);
        }

        public Void handle(RouteRequest2 request) {
            // Runs even when request is null, because the request is never read.
            DanmakuReporter.cancelReport();
            return null;
        }
    }

    public static class ParamCacheRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            return handle(request);
        }

        public Void handle(RouteRequest2 request) {
            if (request != null) {
                PlayReporter.reportPlayFromBundle(request.extras);
            }
            return null;
        }
    }

    public static class CacheResetRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            return handle(request);
        }

        public Void handle(RouteRequest2 request) {
            PlayReporter.cancelPlayReport();
            return null;
        }
    }
}
