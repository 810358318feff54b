package com.bilibili.lib.ui.webview2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.ui.BaseFragment;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import tv.danmaku.bili.ui.webview.WebViewRegistrar;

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

    @After
    public void dropRegistry() throws Exception {
        Field registry = WebBridgeRegistry.class.getDeclaredField("instance");
        registry.setAccessible(true);
        registry.set(null, null);
    }

    /** What a page script does with the legacy bridge: window.biliInject.invokeMethod(name, param) on the extension. */
    private static void pageCallsExtension(WebView webView, String name, String param) throws Exception {
        Object page = shadowOf(webView).getJavascriptInterface("biliInject");
        Method invoke = page.getClass().getMethod("invokeMethod", String.class, String.class);
        invoke.setAccessible(true);
        invoke.invoke(page, name, param);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRegisteredLegacyBridgeAnswersThePage() throws Exception {
        WebViewRegistrar.registerBridges();
        StubSingleFragmentWithToolbarActivity activity = Robolectric.buildActivity(StubSingleFragmentWithToolbarActivity.class,
                StubSingleFragmentWithToolbarActivity.createIntent(RuntimeEnvironment.getApplication(), PageFragment.class, new Bundle()))
                .setup().get();
        WebView webView = new WebView(activity);
        activity.addContentView(webView, new ViewGroup.LayoutParams(100, 100));
        WebProxy proxy = new WebProxy.WebProxyBuilder(activity, webView).setUri(Uri.parse("https://m.acg.tv/event")).build();

        // known methods: the extension's and the registered ability handler's
        pageCallsExtension(webView, "setTitle", "Event");
        assertEquals("Event", activity.getSupportActionBar().getTitle());
        pageInvokes(webView, "ability.copyToClipboard", "{\"content\":\"code 42\",\"callbackId\":\"7\"}");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // an unknown method of a registered handler
        assertEquals(404, JSON.parseObject(pageInvokes(webView, "ability.missing", "{}")).getIntValue("code"));
        // the page's event: a back press goes to the handler that the page set
        pageCallsExtension(webView, "setBackHandler", "{\"handle\":\"onBack\"}");
        assertTrue(proxy.onBackPressed());
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("window._biliapp.callback('onBack'"));
    }
}
