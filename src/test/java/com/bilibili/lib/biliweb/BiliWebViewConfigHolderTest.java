package com.bilibili.lib.biliweb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliConfig;
import com.bilibili.lib.foundation.Foundation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.player.PvInfo;
import tv.danmaku.bili.R;
import tv.danmaku.bili.utils.BiliApiInitializer;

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

    @After
    public void clearApi() {
        BiliConfig.setProvider(null);
    }

    @Test
    public void aPageGetsTheAppsAgentAndStorageOnlyOnATrustedHost() {
        // as the app's start does: the foundation and the API's config, which the agent names
        Application app = RuntimeEnvironment.getApplication();
        Foundation.init(app, app.getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        BiliApiInitializer.init(app, false);
        WebView trusted = new WebView(app);
        new BiliWebViewConfigHolder(trusted, null).configure(Uri.parse("https://m.acg.tv/event"), 5, false);
        assertTrue(trusted.getSettings().getJavaScriptEnabled());
        assertTrue(trusted.getSettings().getUserAgentString(), trusted.getSettings().getUserAgentString().contains(" BiliApp/5 "));
        assertTrue(trusted.getSettings().getDomStorageEnabled());

        WebView other = new WebView(app);
        new BiliWebViewConfigHolder(other, null).configure(Uri.parse("https://example.org/"), 5, false);
        assertFalse(other.getSettings().getDomStorageEnabled());
    }
}
