/*
 * Carries a page's share requests to the app's share actions through the global router. When a
 * protocol is given, both notify methods register a share-callback action that passes the parsed
 * result JSON, tagged with that protocol, to the ShareHost. Both then split shareInfo into a type
 * and content: notifyContentSet sends the content to a set action and calls onReset, while
 * notifyWindowShown opens the share panel. onPageReady sends a reset action and clears both
 * references.
 */
package com.bilibili.lib.biliweb;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import app.player.ShareWindowHandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.router.Router;

import tv.danmaku.android.log.BLog;

public final class ShareCallbackBehavior implements ShareWindowHandler.ShareWindowHost {

    @Nullable
    private AppCompatActivity activity;

    @Nullable
    private ShareHost callback;

    public ShareCallbackBehavior(
            @NonNull AppCompatActivity activity,
            @NonNull ShareHost callback
    ) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void notifyContentSet(@Nullable String protocol, @Nullable String shareInfo) {
        if (!TextUtils.isEmpty(protocol)) {
            // The handler goes under the same fixed action path on every call that has a protocol.
            // The lambda keeps this call's protocol and checks callback only when it runs, so
            // results that arrive after onPageReady are dropped.
            Router.getGlobal().register("action://webproxy/share-callback/", message -> {
                try {
                    if (callback != null) {
                        // The outcome arrives as a JSON string in the "result" extra. Missing
                        // extras or a parse failure is logged and swallowed, and the handler
                        // always returns null.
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
        // A null result from the parser skips both the routing and onReset.
        ShareContentParser.ShareContent shareContent = ShareContentParser.parse(shareInfo);
        if (shareContent != null) {
            // Only mpc and comm are routed; any other type skips the switch but still reaches
            // onReset. The comm case is last, so it needs no break.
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
        ShareContentParser.ShareContent shareContent = ShareContentParser.parse(shareInfo);
        // Unlike notifyContentSet, this also requires the activity reference, so nothing is shown
        // after onPageReady.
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
        // The reset action runs before the activity is cleared, so it still receives that context.
        Router.getGlobal().withContext(activity).getInstance("action://main/share/reset/");
        callback = null;
        activity = null;
    }

    @Override
    public boolean isAlive() {
        // True once either reference is cleared or the activity is finishing.
        return activity == null || activity.isFinishing() || callback == null;
    }

    public interface ShareHost {

        void onReset();

        void onEvent(Object... args);
    }

    /**
     * Splits shareInfo JSON into a type and the remaining JSON. For
     * {"share_inner_content_type":"mpc","title":"t"} it yields type mpc and content {"title":"t"};
     * without that key the type is comm and the object is kept whole.
     */
    private static class ShareContentParser {
        @Nullable
        private static ShareContent parse(@Nullable String shareInfo) {
            JSONObject content = JSONObject.parseObject(shareInfo);
            if (content == null) return null;
            String id = content.getString("share_inner_content_type");
            if (id == null) {
                id = "comm";
            } else {
                // The type key is removed so it is not forwarded inside the content string.
                content.remove("share_inner_content_type");
            }
            String json = content.toString();
            return new ShareContent(id, json);
        }

        public static class ShareContent {
            public String type;
            public String content;

            ShareContent(String type, String content) {
                this.type = type;
                this.content = content;
            }
        }
    }
}
