/*
 * Gives web-page code a single object for container actions. At construction it asks
 * WebBridgeRegistry for a WebContainerHandler, then forwards close, refresh, toast, share, URI and
 * device-info calls to it, doing nothing when the registry supplied none. Title and action-bar
 * calls go straight to the activity's support action bar. release releases the handler and clears
 * the activity, after which the action-bar calls stop.
 */
package com.bilibili.lib.ui.webview2;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;

public class WebViewProxy {

    /**
     * Visible to subclasses; null after release.
     */
    protected AppCompatActivity activity;
    @Nullable
    private WebContainerHandler handler;

    public WebViewProxy(AppCompatActivity activity) {
        this.activity = activity;
        // With the default registry the host factory returns null, which makes every forwarding
        // method here a no-op.
        this.handler = WebBridgeRegistry.getInstance().getHost(activity);
    }

    public void release() {
        if (this.handler != null) {
            this.handler.release();
        }
        activity = null;
    }

    //关闭当前webview
    public void finishShare() {
        if (this.handler != null) {
            this.handler.finish();
        }
    }

    //刷新
    public void refresh() {
        if (this.handler != null) {
            this.handler.refresh();
        }
    }

    //显示toast
    public void showToast(String msg) {
        if (this.handler != null) {
            this.handler.showToast(msg);
        }
    }

    //注册点击分享回调的host
    public void setShareContent(final String param) {
        if (this.handler != null) {
            this.handler.setShareContent(param);
        }
    }


    //分享面板
    public void showShareContent(final String param) {
        if (this.handler != null) {
            this.handler.showShareContent(param);
        }
    }

    //  uri 协议 将跳转交给用户处理
    public void handleUri(Uri uri, boolean finish){
        if (this.handler != null) {
            this.handler.handleUri(uri, finish);
        }
    }

    // Shows the page's title in the action bar.
    public void setTitle(String title) {
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(title);
        }
    }

    // Hides the page's action bar.
    public void hideNavigation() {
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().hide();
        }
    }

    //  获取采集注册信息
    public JSONObject getDeviceInfo(){
        // Returns an empty JSONObject, not null, when there is no handler, so callers can read
        // from the result directly.
        return this.handler != null ? this.handler.getDeviceInfo() : new JSONObject();
    }

}
