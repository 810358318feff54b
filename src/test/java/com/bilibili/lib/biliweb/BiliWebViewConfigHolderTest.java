package com.bilibili.lib.biliweb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.player.PvInfo;
import tv.danmaku.bili.R;

@RunWith(RobolectricTestRunner.class)
public class BiliWebViewConfigHolderTest {

    static class Page implements WebContainer {
        @Override public void openUri(Uri uri, boolean authorized) { }
        @Override public void handleMessage(PvInfo message) { }
        @Override public void invokeCallback(Object... args) { }
        @Override public JSONObject getExtraInfoContainerInfo() {
            JSONObject info = new JSONObject();
            info.put("from", "vote");
            return info;
        }
        @Override public void dismiss() { }
    }

    /** What a page script does: window.biliInject.invoke(namespace, method, params, callbackId). */
    private static void pageInvokes(WebView webView, String namespace, String method, String params, String callbackId) throws Exception {
        Object page = shadowOf(webView).getJavascriptInterface("biliInject");
        java.lang.reflect.Method invoke = page.getClass().getMethod("invoke", String.class, String.class, String.class, String.class);
        invoke.setAccessible(true);
        invoke.invoke(page, namespace, method, params, callbackId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBuiltBridgeAnswersContainerInfoAndClosesThePage() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        controller.create();
        WebView webView = new WebView(activity);
        Page page = new Page();
        new BiliWebViewConfigHolder(webView, null).build(activity, page);

        pageInvokes(webView, "global", "getContainerInfo", "{}", "3");
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"container\":\"mainsite web container 1.0\"") && js.contains("\"from\":\"vote\""));

        pageInvokes(webView, "global", "closeBrowser", "{}", null);
        assertTrue(activity.isFinishing());
    }
}
