package com.bilibili.common.webview.js;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeManagerTest {

    static class EchoModule extends JsBridgeModule {
        @Override
        protected String[] getMethodNames() {
            return new String[]{"echo"};
        }

        @Override
        protected String getHandlerName() {
            return "echo";
        }

        @Override
        protected void invokeMethod(String method, JSONObject params, String callback) {
            sendCallback(callback, params);
        }

        @Override
        protected void release() {
        }
    }

    @Test
    public void aPageCallsAnImportedModuleAndHearsBackThroughItsCallback() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        JsBridgeManager manager = new JsBridgeManager(webView);
        manager.register("test", EchoModule::new);
        QualityVipViewHolder page = (QualityVipViewHolder) shadowOf(webView).getJavascriptInterface("biliInject");

        page.invoke("test", "echo", "{}", "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.biliInject.biliCallbackReceived(\"1\",{\"error_code\":500,\"error_msg\":\"Method not found.\"})",
                shadowOf(webView).getLastEvaluatedJavascript());

        page.importModule("test");
        assertEquals("[\"test.echo\"]", page.getMethodNames());
        page.invoke("test", "echo", "{\"n\":2}", "2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.biliInject.biliCallbackReceived(\"2\",{\"n\":2})", shadowOf(webView).getLastEvaluatedJavascript());

        page.invoke("test", "missing", null, "3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.biliInject.biliCallbackReceived(\"3\",{\"error_code\":404,\"error_msg\":\"Method not found: echo.missing\"})",
                shadowOf(webView).getLastEvaluatedJavascript());
    }
}
