package com.bilibili.upper.contribute.up.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliConfig;
import com.bilibili.app.comm.hybrid.WebViewWrapper;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.blconfig.BLConfig;
import com.bilibili.lib.foundation.Foundation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import tv.danmaku.bili.utils.BiliApiInitializer;

/** The creation web page: it opens on its link, and the page's calls and events pass through its V2 bridge. */
@RunWith(RobolectricTestRunner.class)
public class UperWebActivityTest {
    private static final String PAGE = "https://member.bilibili.com/studio/tags";

    private UperWebActivity activity;
    private Object configBefore;

    private static Field configField() throws Exception {
        Field config = BLConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        return config;
    }

    @Before
    public void openThePage() throws Exception {
        // what the app's start sets up: context, foundation, config (no config server here), the API's keys
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        Foundation.init(app, app.getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        OkHttpClient noConfigServer = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("none")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()).build();
        configBefore = configField().get(null);
        BLConfig.init(null, () -> "device", () -> "wifi", () -> noConfigServer);
        BiliApiInitializer.init(app, false);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)).setClass(app, UperWebActivity.class);
        activity = Robolectric.buildActivity(UperWebActivity.class, intent).setup().get();
    }

    @After
    public void resetConfig() throws Exception {
        // the config that an earlier test left, which the app's leftover listeners still read
        configField().set(null, configBefore);
        BiliConfig.setProvider(null);
    }

    private WebView systemView() {
        WebViewWrapper engine = activity.webView.getWebView();
        return engine instanceof com.tencent.smtt.sdk.WebView ? ((com.tencent.smtt.sdk.WebView) engine).getView() : (WebView) engine;
    }

    /** What a page script does: window.biliInject.invoke(namespace, method, params, callbackId); returns the script that answers it. */
    private String pageInvokes(String namespace, String method, String params) throws Exception {
        Object page = shadowOf(systemView()).getJavascriptInterface("biliInject");
        Method invoke = page.getClass().getMethod("invoke", String.class, String.class, String.class, String.class);
        invoke.invoke(page, namespace, method, params, "7");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(systemView()).getLastEvaluatedJavascript();
    }

    @Test
    public void thePageOpensAndItsTagsGoBackToTheCaller() throws Exception {
        assertEquals(PAGE, shadowOf(systemView()).getLastLoadedUrl());
        pageInvokes("uper", "getTags", "{\"tags\":\"game\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("{\"tags\":\"game\"}", shadowOf(activity).getResultIntent().getStringExtra("tags"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openedWithoutALinkItClosesAndIsDestroyed() {
        Intent noLink = new Intent(RuntimeEnvironment.getApplication(), UperWebActivity.class);
        UperWebActivity page = Robolectric.buildActivity(UperWebActivity.class, noLink).setup().destroy().get();
        assertTrue(page.isFinishing());
    }

    @Test
    public void anUnknownMethodAnswersNotFound() throws Exception {
        String answer = pageInvokes("uper", "nope", null);
        assertTrue(answer, answer.contains("\"error_code\":404"));
    }

    @Test
    public void theContainersEventReachesThePage() {
        JSONObject share = new JSONObject();
        share.put("state", "done");
        activity.invokeCallback("onShare", share);
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(systemView()).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"onShare\"") && js.contains("{\"state\":\"done\"}"));
    }
}
