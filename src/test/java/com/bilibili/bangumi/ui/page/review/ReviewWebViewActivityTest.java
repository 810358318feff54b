package com.bilibili.bangumi.ui.page.review;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import app.player.BangumiRouter2;

import com.bilibili.app.comm.hybrid.BiliWebView;
import com.bilibili.app.comm.hybrid.WebViewWrapper;
import com.bilibili.bangumi.ui.page.review.web.ReviewWebUrls;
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

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tv.danmaku.bili.R;

/** A long review's link opens the review web page, which loads that review's page. */
@RunWith(RobolectricTestRunner.class)
public class ReviewWebViewActivityTest {
    private Object configBefore;

    private static Field configField() throws Exception {
        Field config = BLConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        return config;
    }

    /** The web view's engine reads the online config: one that answers nothing (as MWebActivityTest sets it), and the engine's settings the foundation. */
    @Before
    public void setUp() throws Exception {
        BiliContext.attach(RuntimeEnvironment.getApplication());
        Foundation.init(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getSharedPreferences("foundation", Context.MODE_PRIVATE), new Foundation.Configuration2(0));
        OkHttpClient noConfigServer = new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(404).message("none")
                .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build()).build();
        configBefore = configField().get(null);
        BLConfig.init(null, () -> "device", () -> "wifi", () -> noConfigServer);
    }

    @After
    public void tearDown() throws Exception {
        configField().set(null, configBefore);
    }

    @Test
    public void aLongReviewsLinkLoadsThatReviewsPage() {
        Intent intent = BangumiRouter2.INSTANCE.resolveHttpIntent(RuntimeEnvironment.getApplication(),
                Uri.parse(ReviewWebUrls.buildLongReviewUrl(5, 9)));
        ReviewWebViewActivity page = Robolectric.buildActivity(ReviewWebViewActivity.class, intent).setup().get();

        WebViewWrapper engine = ((BiliWebView) page.findViewById(R.id.webview)).getWebView();
        WebView view = engine instanceof com.tencent.smtt.sdk.WebView ? ((com.tencent.smtt.sdk.WebView) engine).getView() : (WebView) engine;
        assertEquals(ReviewWebUrls.buildLongReviewUrl(5, 9) + "?night=0", shadowOf(view).getLastLoadedUrl());
    }
}
