/*
 * WebViewProxy that forwards page-side host commands to GameWebActivity: refresh hides the top
 * bar, handleUri loads a new URI, and release also dismisses the warning snackbar. Each forward
 * does nothing when the activity is of another type. getDeviceInfo extends the base JSON with the
 * app build number.
 */
package com.bilibili.biligame.web;

import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliConfig;
import com.bilibili.lib.ui.webview2.WebViewProxy;

/**
 * 游戏中心WebView的Host：隐藏Toolbar，加载URI，关闭提示等动作
 */
public class GameWebHost extends WebViewProxy {

    public GameWebHost(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public void release() {
        super.release();
        dismissSnackbar();
    }

    @Override
    public void refresh() {
        // In this host refresh does not reload anything; it only hides the top bar.
        if (activity instanceof GameWebActivity) {
            ((GameWebActivity) activity).hideTopBar();
        }
    }

    @Override
    public void handleUri(Uri uri, boolean clearHistory) {
        if (activity instanceof GameWebActivity) {
            ((GameWebActivity) activity).loadNewUri(uri, clearHistory);
        }
    }

    private void dismissSnackbar() {
        if (activity instanceof GameWebActivity) {
            ((GameWebActivity) activity).dismissWarningSnackbar();
        }
    }

    @Override
    public JSONObject getDeviceInfo() {
        JSONObject json = super.getDeviceInfo();
        json.put("build", BiliConfig.getBuildNumber());
        return json;
    }
}
