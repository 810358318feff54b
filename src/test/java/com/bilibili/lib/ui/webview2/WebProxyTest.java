package com.bilibili.lib.ui.webview2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WebProxyTest {

    public static class PageFragment extends BaseFragment {
    }

    /** What a page script does: window.biliInject.invokeNative("namespace.method", json). */
    private static String pageInvokes(WebView webView, String method, String json) throws Exception {
        Object page = shadowOf(webView).getJavascriptInterface("biliInject");
        Method invoke = page.getClass().getMethod("invokeNative", String.class, String.class);
        invoke.setAccessible(true);
        String result = (String) invoke.invoke(page, method, json);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    @Test
    public void aTrustedPageReachesItsHandlersThroughTheInjectedBridge() throws Exception {
        StubSingleFragmentWithToolbarActivity activity = Robolectric.buildActivity(StubSingleFragmentWithToolbarActivity.class,
                StubSingleFragmentWithToolbarActivity.createIntent(RuntimeEnvironment.getApplication(), PageFragment.class, new Bundle()))
                .setup().get();
        WebView webView = new WebView(activity);
        new WebProxy.WebProxyBuilder(activity, webView)
                .setUri(Uri.parse("https://m.acg.tv/vote"))
                .addHandler("nav", WebJsHelper.JsNavigationMethod.class)
                .build();

        pageInvokes(webView, "nav.setTitle", "{\"title\":\"Vote\"}");
        assertEquals("Vote", activity.getSupportActionBar().getTitle());
        assertEquals(404, JSON.parseObject(pageInvokes(webView, "nav.missing", "{}")).getIntValue("code"));

        // A page from another host gets no bridge at all.
        WebView other = new WebView(activity);
        new WebProxy.WebProxyBuilder(activity, other).setUri(Uri.parse("https://example.org/")).build();
        assertNull(shadowOf(other).getJavascriptInterface("biliInject"));
    }
}
