/*
 * Connects a web page to its hosting activity under the handler name "following", through four
 * named JavaScript calls. invokeMethod sends three of them (lottery, vote and tag) to helpers that
 * put the page's JSON text into a result Intent, set RESULT_OK and finish the activity. The
 * fourth, a height change, is handed to an optional listener. Every action is wrapped in
 * postToHost, and the null checks run when the action executes, so an action that runs after
 * release leaves the activity alone.
 */
package com.bilibili.bplus.following.publish.view.web;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.common.webview.js.JsBridgeException;
import com.bilibili.common.webview.js.JsBridgeModule;
import com.bilibili.common.webview.js.JsBridgeModuleFactory;

public class PublishResultJsBridge extends JsBridgeModule {

    /**
     * Set to null by release. It is checked inside each posted action, not when the call arrives.
     */
    @Nullable
    private AppCompatActivity activity;
    @Nullable
    private WebHeightListener listener;

    public PublishResultJsBridge(@Nullable AppCompatActivity activity) {
        super();
        this.activity = activity;
    }

    public PublishResultJsBridge setListener(@Nullable WebHeightListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void invokeMethod(@NonNull String method, @Nullable JSONObject params, @Nullable String callback) throws JsBridgeException {
        // Method names not listed here are ignored without error. Keep this switch and
        // getMethodNames in step.
        switch (method) {
            case "lotteryConfigurationCompleted":
                returnLotteryResult(params);
                break;
            case "voteConfigurationCompleted":
                returnVoteResult(params);
                break;
            case "tagChoosingCompleted":
                returnTagResult(params);
                break;
            case "changeWebviewHeight":
                notifyHeightChanged(params);
                break;
            default:
                break;
        }
    }

    /**
     * Always returns null. The action reads the listener when it runs, so a null listener drops
     * the height change quietly.
     */
    public JSONObject notifyHeightChanged(JSONObject params) {
        postToHost(() -> {
            if (listener != null) {
                listener.onHeightChanged(params);
            }
        });
        return null;
    }

    /**
     * The extra "lotteryInfo" holds the params' JSON text, or null when the page sent no params.
     * Finishing the activity ends the page, so any later call from the page does nothing to this
     * activity.
     */
    public JSONObject returnLotteryResult(JSONObject params) {
        postToHost(() -> {
            if (activity != null) {
                Intent result = new Intent();
                result.putExtra("lotteryInfo", params != null ? params.toString() : null);
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
        });
        return null;
    }

    /**
     * Works like returnLotteryResult, but the JSON text goes under the extra "tagInfo".
     */
    public JSONObject returnTagResult(JSONObject params) {
        postToHost(() -> {
            if (activity != null) {
                Intent result = new Intent();
                result.putExtra("tagInfo", params != null ? params.toString() : null);
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
        });
        return null;
    }

    /**
     * Works like returnLotteryResult, but the JSON text goes under the extra "voteInfo".
     */
    public JSONObject returnVoteResult(JSONObject params) {
        postToHost(() -> {
            if (activity != null) {
                Intent result = new Intent();
                result.putExtra("voteInfo", params != null ? params.toString() : null);
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
        });
        return null;
    }

    @Override
    protected void release() {
        // Only the activity is cleared. The listener is kept.
        activity = null;
    }

    @NonNull
    @Override
    protected String getHandlerName() {
        return "following";
    }

    @NonNull
    @Override
    protected String[] getMethodNames() {
        return new String[]{
                "lotteryConfigurationCompleted",
                "voteConfigurationCompleted",
                "tagChoosingCompleted",
                "changeWebviewHeight"};
    }

    public interface WebHeightListener {
        void onHeightChanged(@Nullable JSONObject params);
    }

    /**
     * Builds a fresh bridge for the same activity each time createModule is called.
     */
    public static final class PublishResultJsBridgeBuilder implements JsBridgeModuleFactory {

        private AppCompatActivity activity;
        @Nullable
        private WebHeightListener listener;

        public PublishResultJsBridgeBuilder(@NonNull AppCompatActivity activity) {
            this.activity = activity;
        }

        public PublishResultJsBridgeBuilder setListener(@Nullable WebHeightListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public JsBridgeModule createModule() {
            PublishResultJsBridge bridge = new PublishResultJsBridge(activity);
            // A null listener is skipped, so the new bridge keeps its default of no listener.
            if (listener != null) {
                bridge.setListener(listener);
            }
            return bridge;
        }
    }

}
