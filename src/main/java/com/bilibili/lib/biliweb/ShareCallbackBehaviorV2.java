/*
 * Carries a page's share requests to the app's share actions through the global router, as the
 * ShareContentHandler host. When a protocol is present, each notify call registers a
 * share-callback handler that forwards the parsed result JSON and the protocol to ShareHostV2. The
 * shareInfo JSON is then split into a type and content, which is routed to a set action followed
 * by onReset, or to a show action. onPageReady resets the share state and clears both references.
 */
package com.bilibili.lib.biliweb;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import app.player.ShareContentHandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.router.Router;

import tv.danmaku.android.log.BLog;

public final class ShareCallbackBehaviorV2 implements ShareContentHandler.ShareContentHost {

    @Nullable
    private AppCompatActivity activity;

    @Nullable
    private ShareHostV2 callback;

    public ShareCallbackBehaviorV2(
            @NonNull AppCompatActivity activity,
            @NonNull ShareHostV2 callback
    ) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void notifyContentSet(@Nullable String protocol, @Nullable String shareInfo) {
        if (!TextUtils.isEmpty(protocol)) {
            // The same fixed action path is registered on every call that has a protocol. The
            // captured protocol belongs to this call, and callback is read only when a result
            // arrives, so late results after onPageReady are ignored.
            Router.getGlobal().register("action://webproxy/share-callback/", message -> {
                try {
                    if (callback != null) {
                        // The result comes as a JSON string in the "result" extra. Any exception,
                        // including missing extras, is logged and swallowed, and the handler
                        // returns null.
                        String jsonEvent = message.extras.getString("result");
                        JSONObject obj = JSON.parseObject(jsonEvent);
                        callback.onEvent(protocol, obj);
                    }
                } catch (Exception e) {
                    BLog.w("BiliJsBridgeShareBehavior", "Can not parse share callback.", e);
                }
                return null;
            });
        }
        // When the parser returns null, nothing is routed and onReset is not called.
        ShareContentParserV2.ShareContentV2 shareContent = ShareContentParserV2.parse(shareInfo);
        if (shareContent != null) {
            // Types other than mpc and comm route nothing but still lead to onReset. comm is the
            // last case, so it has no break.
            switch (shareContent.type) {
                case "mpc":
                    Router.getGlobal()
                            .withContext(activity)
                            .withExtra("share_mpc_content", shareContent.content)
                            .getInstance("action://main/share/set-mpc-content/");
                    break;
                case "comm":
                    Router.getGlobal()
                            .withContext(activity)
                            .withExtra("share_content", shareContent.content)
                            .getInstance("action://main/share/set-content/");
            }
            if (callback != null) {
                callback.onReset();
            }
        }
    }

    @Override
    public void notifyWindowShown(@Nullable String protocol, @Nullable String shareInfo) {
        if (!TextUtils.isEmpty(protocol)) {
            Router.getGlobal().register("action://webproxy/share-callback/", message -> {
                try {
                    if (callback != null) {
                        String jsonEvent = message.extras.getString("result");
                        JSONObject obj = JSON.parseObject(jsonEvent);
                        callback.onEvent(protocol, obj);
                    }
                } catch (Exception e) {
                    BLog.w("BiliJsBridgeShareBehavior", "Can not parse share callback.", e);
                }
                return null;
            });
        }
        ShareContentParserV2.ShareContentV2 shareContent = ShareContentParserV2.parse(shareInfo);
        // Requires a live activity reference as well, so no share panel opens after onPageReady.
        if (shareContent != null && activity != null) {
            switch (shareContent.type) {
                case "mpc":
                    Router.getGlobal()
                            .withContext(activity)
                            .withExtra("share_mpc_content", shareContent.content)
                            .getInstance("action://main/share/show-mpc/");
                    break;
                case "comm":
                    Router.getGlobal()
                            .withContext(activity)
                            .withExtra("share_content", shareContent.content)
                            .getInstance("action://main/share/show/");
            }
        }
    }

    @Override
    public void onPageReady() {
        // Sent before the activity reference is cleared, so the reset action still gets a context.
        Router.getGlobal().withContext(activity).getInstance("action://main/share/reset/");
        callback = null;
        activity = null;
    }

    @Override
    public boolean isAlive() {
        // True when either reference has been cleared or the activity is finishing.
        return activity == null || activity.isFinishing() || callback == null;
    }

    public interface ShareHostV2 {

        void onReset();

        void onEvent(Object... args);
    }

    /**
     * Turns shareInfo JSON into a type plus the rest of the JSON.
     * {"share_inner_content_type":"comm","url":"u"} becomes type comm with content {"url":"u"}; if
     * the key is absent, the type defaults to comm and all fields stay.
     */
    private static class ShareContentParserV2 {
        @Nullable
        private static ShareContentV2 parse(@Nullable String shareInfo) {
            JSONObject content = JSONObject.parseObject(shareInfo);
            if (content == null) return null;
            String id = content.getString("share_inner_content_type");
            if (id == null) {
                id = "comm";
            } else {
                // Removing the key keeps it out of the content that is routed on.
                content.remove("share_inner_content_type");
            }
            String json = content.toString();
            return new ShareContentV2(id, json);
        }

        public static class ShareContentV2 {
            public String type;
            public String content;

            ShareContentV2(String type, String content) {
                this.type = type;
                this.content = content;
            }
        }
    }
}
