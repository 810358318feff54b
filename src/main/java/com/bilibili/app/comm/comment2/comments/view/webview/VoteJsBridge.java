/*
 * The "following" bridge module that a vote page uses to report back. invokeMethod routes four
 * method names. Each handler defers its work through postToHost and returns null. The three
 * completion calls set RESULT_OK on the activity, with the page's JSON as a string under
 * "lotteryInfo", "voteInfo" or "tagInfo", and then finish it. The height change is only passed on
 * to a HeightListener.
 */
package com.bilibili.app.comm.comment2.comments.view.webview;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.common.webview.js.JsBridgeException;
import com.bilibili.common.webview.js.JsBridgeModule;
import com.bilibili.common.webview.js.JsBridgeModuleFactory;

public class VoteJsBridge extends JsBridgeModule {

    @Nullable
    private AppCompatActivity activity;
    @Nullable
    private HeightListener heightListener;

    public VoteJsBridge(@NonNull AppCompatActivity activity) {
        this.activity = activity;
    }

    public VoteJsBridge setHeightListener(@Nullable HeightListener heightListener) {
        this.heightListener = heightListener;
        return this;
    }

    @Override
    protected void invokeMethod(@NonNull String methodName,
                                @Nullable JSONObject params,
                                @Nullable String requestId) throws JsBridgeException {
        // Names not matched here are ignored without an error.
        switch (methodName) {
            case "changeWebviewHeight": {
                changeWebviewHeight(params);
                break;
            }
            case "lotteryConfigurationCompleted": {
                lotteryConfigurationCompleted(params);
                break;
            }
            case "voteConfigurationCompleted": {
                voteConfigurationCompleted(params);
                break;
            }
            case "tagChoosingCompleted": {
                tagChoosingCompleted(params);
                break;
            }
        }
    }

    public JSONObject changeWebviewHeight(JSONObject params) {
        postToHost(() -> {
            // The listener is read when the posted task runs, not when the call arrives.
            if (heightListener != null) {
                heightListener.onHeightChanged(params);
            }
        });
        return null;
    }

    public JSONObject lotteryConfigurationCompleted(JSONObject params) {
        postToHost(() -> {
            // The activity is checked when the task runs, so work posted after release does
            // nothing. If params is null, the result extra is null.
            if (activity != null) {
                Intent intent = new Intent();
                intent.putExtra("lotteryInfo", params != null ? params.toString() : null);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        return null;
    }

    public JSONObject tagChoosingCompleted(JSONObject params) {
        postToHost(() -> {
            if (activity != null) {
                Intent intent = new Intent();
                intent.putExtra("tagInfo", params != null ? params.toString() : null);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        return null;
    }

    public JSONObject voteConfigurationCompleted(JSONObject params) {
        postToHost(() -> {
            if (activity != null) {
                Intent intent = new Intent();
                intent.putExtra("voteInfo", params != null ? params.toString() : null);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        return null;
    }

    /**
     * Must list the same four names that invokeMethod matches.
     */
    @NonNull
    @Override
    protected String[] getMethodNames() {
        return new String[]{
                "lotteryConfigurationCompleted",
                "voteConfigurationCompleted",
                "tagChoosingCompleted",
                "changeWebviewHeight"
        };
    }

    /**
     * Drops the activity, so that any completion still pending is skipped.
     */
    @Override
    protected void release() {
        activity = null;
    }

    @NonNull
    @Override
    protected String getHandlerName() {
        return "following";
    }

    /**
     * Builds a new VoteJsBridge for the activity each time. It copies heightListener onto the
     * module only when the listener is set.
     */
    public static final class BridgeFactory implements JsBridgeModuleFactory {

        private AppCompatActivity activity;
        @Nullable
        private HeightListener heightListener;

        public BridgeFactory(@NonNull AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        public JsBridgeModule createModule() {
            VoteJsBridge bridge = new VoteJsBridge(activity);
            if (heightListener != null) {
                bridge.setHeightListener(heightListener);
            }
            return bridge;
        }
    }

    /**
     * Receives the raw parameters from changeWebviewHeight, which may be null.
     */
    public interface HeightListener {
        void onHeightChanged(@Nullable JSONObject params);
    }
}
