/*
 * Builds a WebBridgeRegistry and passes it to WebBridgeRegistry.setInstance. The registry maps
 * four names ("global", "share", "ability", "auth") to JavaScript API classes. It also supplies
 * one factory that makes a container handler for an activity and another that makes a JS callback
 * listener. Each call to registerBridges builds and installs a new registry.
 */
package tv.danmaku.bili.ui.webview;

import android.support.annotation.Nullable;

import com.bilibili.lib.ui.webview2.BiliJsBridge;
import com.bilibili.lib.ui.webview2.DefaultWebContainerHandler;
import com.bilibili.lib.ui.webview2.JavaScriptMethodShare;
import com.bilibili.lib.ui.webview2.JsCallbackListener;
import com.bilibili.lib.ui.webview2.WebBridgeRegistry;
import com.bilibili.lib.ui.webview2.WebContainerHandler;
import com.bilibili.lib.ui.webview2.WebViewAuthJsApi;
import com.bilibili.lib.ui.webview2.WebViewContainerJsApi;
import com.bilibili.lib.ui.webview2.WebViewJsApi;

@Deprecated
public class WebViewRegistrar {
    public static void registerBridges() {
        // The builder takes classes rather than instances, so creating these APIs is left to the
        // registry.
        WebBridgeRegistry.setInstance(new WebBridgeRegistry.WebBridgeRegistryBuilder()
                .setExtensionFactory(new DefaultBridgeProvider())
                .setHostFactory(new ActivityBridgeFactory())
                .putHandler("global", WebViewContainerJsApi.class)
                .putHandler("share", JavaScriptMethodShare.class)
                .putHandler("ability", WebViewJsApi.class)
                .putHandler("auth", WebViewAuthJsApi.class)
                .build());
    }

    static class ActivityBridgeFactory implements WebBridgeRegistry.HostFactory {
        @Nullable
        @Override
        public WebContainerHandler create(android.support.v7.app.AppCompatActivity activity) {
            return new DefaultWebContainerHandler(activity);
        }
    }

    /**
     * Returns a new BiliJsBridge on every call, so no listener is shared between callers.
     */
    static class DefaultBridgeProvider implements WebBridgeRegistry.ExtensionFactory {
        @Nullable
        @Override
        public JsCallbackListener create() {
            return new BiliJsBridge();
        }
    }
}
