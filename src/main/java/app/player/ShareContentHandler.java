/*
 * Passes share requests from the page to a host: two calls set share content and two show the
 * share window, in a "comm" or "mpc" kind. Each call tags the config with
 * share_inner_content_type, serializes the whole config to JSON, and hands it through postToHost
 * to the delegate together with the config's onShareCallbackId. The bridge's own callbackId is
 * never used, so replies depend on the host and that id.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;
import com.bilibili.common.webview.js.JsBridgeModuleV2;

public final class ShareContentHandler extends JsBridgeHandler<ShareContentHandler.ShareContentHost> {
    /**
     * notifyContentSet takes the prepared share data, notifyWindowShown takes the data for showing
     * the window; both get the id read from onShareCallbackId.
     */
    public interface ShareContentHost extends JsHost {
        void notifyWindowShown(@Nullable String callbackId, @Nullable String json);

        void notifyContentSet(@Nullable String callbackId, @Nullable String json);
    }

    /**
     * Each createModule call builds a new ShareContentHandler for the stored host; handler keeps
     * the latest.
     */
    public static final class ShareContentHandlerFactory implements JsBridgeModuleFactoryV2 {
        @Nullable private ShareContentHost host;
        @Nullable private ShareContentHandler handler;

        public ShareContentHandlerFactory(@Nullable ShareContentHost host) {
            this.host = host;
        }

        @Nullable
        @Override
        public JsBridgeModuleV2 createModule() {
            return handler = new ShareContentHandler(host);
        }
    }

    public ShareContentHandler(@Nullable ShareContentHost host) {
        super(host);
    }

    @Override
    protected void handleMethod(
            @NonNull String method, @Nullable JSONObject config, @Nullable String callbackId
    ) {
        // Each case ignores callbackId; an unknown name does nothing.
        switch (method) {

            case "setShareContent":
                setShareContent(config);
                break;

            case "showShareWindow":
                showShareWindow(config);
                break;

            case "setShareMpcContent":
                setShareMpcContent(config);
                break;

            case "showShareMpcWindow":
                showShareMpcWindow(config);
                break;

        }
    }

    @Override
    @NonNull
    protected String[] getMethodNames() {
        return new String[] {
                "setShareContent",
                "showShareWindow",
                "setShareMpcContent",
                "showShareMpcWindow",
        };
    }

    @Override
    @NonNull
    protected String getHandlerName() {
        return "BiliJsBridgeCallHandlerShare";
    }

    /**
     * A null config is dropped; otherwise the config is tagged "comm" inside the posted task and
     * sent as content. If the delegate is gone by then, nothing is sent.
     */
    private void setShareContent(@Nullable JSONObject config) {
        if (config == null) {
            return;
        }
        postToHost(() -> {
            ShareContentHost host = getDelegate();
            if (host != null) {
                // The tag is written into the caller's config itself before serializing, so the
                // JSON string includes it.
                config.put("share_inner_content_type", "comm");
                host.notifyContentSet(
                        config.getString("onShareCallbackId"), JSON.toJSONString(config));
            }
        });
    }

    /**
     * Same as setShareContent but calls notifyWindowShown, so the host shows the window with this
     * "comm" data.
     */
    private void showShareWindow(@Nullable JSONObject config) {
        if (config == null) {
            return;
        }
        postToHost(() -> {
            ShareContentHost host = getDelegate();
            if (host != null) {
                config.put("share_inner_content_type", "comm");
                host.notifyWindowShown(
                        config.getString("onShareCallbackId"), JSON.toJSONString(config));
            }
        });
    }

    /**
     * Tags the config "mpc" instead of "comm" and passes it as content, again dropping it when the
     * delegate is null.
     */
    private void setShareMpcContent(@Nullable JSONObject config) {
        if (config == null) {
            return;
        }
        postToHost(() -> {
            ShareContentHost host = getDelegate();
            if (host != null) {
                config.put("share_inner_content_type", "mpc");
                host.notifyContentSet(
                        config.getString("onShareCallbackId"), JSON.toJSONString(config));
            }
        });
    }

    /**
     * The "mpc" version of showShareWindow: it tags the config, serializes it and asks the
     * delegate to show the window.
     */
    private void showShareMpcWindow(@Nullable JSONObject config) {
        if (config == null) {
            return;
        }
        postToHost(() -> {
            ShareContentHost host = getDelegate();
            if (host != null) {
                config.put("share_inner_content_type", "mpc");
                host.notifyWindowShown(
                        config.getString("onShareCallbackId"), JSON.toJSONString(config));
            }
        });
    }

}
