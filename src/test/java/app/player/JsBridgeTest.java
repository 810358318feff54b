package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    static class Host implements ShareWindowHandler.ShareWindowHost, UiJsHandler.UiCallback {
        final List<String> calls = new ArrayList<>();

        @Override public void notifyWindowShown(String callbackId, String json) { calls.add("shown " + callbackId + " " + json); }
        @Override public void notifyContentSet(String callbackId, String json) { calls.add("set " + callbackId + " " + json); }
        @Override public void setTitle(String title) { calls.add("title " + title); }
        @Override public void setStatusBarVisible(boolean show) { calls.add("statusBar " + show); }
        @Override public void hideNavigation() { calls.add("hideNavigation"); }
        @Override public void onPageReady() { calls.add("released"); }
        @Override public boolean isAlive() { return true; }
    }

    /** What a page script does: window.biliInject.invoke(namespace, method, params, callbackId). */
    private static void pageInvokes(WebView webView, String namespace, String method, String params) throws Exception {
        Object page = shadowOf(webView).getJavascriptInterface("biliInject");
        java.lang.reflect.Method invoke = page.getClass().getMethod("invoke", String.class, String.class, String.class, String.class);
        invoke.setAccessible(true);
        invoke.invoke(page, namespace, method, params, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageCallsReachTheirHandlersAndDestroyReleasesTheHosts() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        Host host = new Host();
        JsBridge bridge = new JsBridge.Builder(webView)
                .setShareHandler(new ShareWindowHandler.ShareWindowHandlerFactory(host))
                .setOfflineHandler(new OfflineLoadUrlHandler.OfflineHandlerFactory())
                .putHandler("ui", new UiJsHandler.UiHandlerFactory(host), true)
                .build();

        pageInvokes(webView, "share", "showShareMpcWindow", "{\"title\":\"t\",\"onShareCallbackId\":\"7\"}");
        pageInvokes(webView, "ui", "setTitle", "{\"title\":\"Vote\"}");
        pageInvokes(webView, "ui", "setTitle", "{}");
        assertEquals(2, host.calls.size());
        assertTrue(host.calls.get(0).startsWith("shown 7 "));
        assertEquals("mpc", JSON.parseObject(host.calls.get(0).substring(8)).getString("share_inner_content_type"));
        assertEquals("title Vote", host.calls.get(1));

        // start() tears the bridge down: each handler lets go of its host, whose onPageReady runs.
        bridge.start();
        assertEquals(java.util.Arrays.asList("released", "released"), host.calls.subList(2, 4));
    }

    @Test
    public void isShowOneShowsTheStatusBarAndZeroHidesIt() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        Host host = new Host();
        new JsBridge.Builder(webView).putHandler("ui", new UiJsHandler.UiHandlerFactory(host), true).build();

        pageInvokes(webView, "ui", "setStatusBarVisibility", "{\"isShow\":1}");
        pageInvokes(webView, "ui", "setStatusBarVisibility", "{\"isShow\":0}");
        assertEquals(java.util.Arrays.asList("statusBar true", "statusBar false"), host.calls);
    }
}
