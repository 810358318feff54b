/*
 * Carries the same four share calls on the legacy bridge base, JsBridgeLegacyHandler with
 * JsBridgeModuleFactory. Each call marks the config as "comm" or "mpc" through
 * share_inner_content_type, turns it into a JSON string, and posts it to the delegate together
 * with the value of onShareCallbackId. The bridge callbackId is ignored, so any answer to the page
 * depends on the host and that id.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.common.webview.js.JsBridgeModule;
import com.bilibili.common.webview.js.JsBridgeModuleFactory;

public final class ShareWindowHandler extends JsBridgeLegacyHandler<ShareWindowHandler.ShareWindowHost> {
    /**
     * The host gets the serialized config and onShareCallbackId, either to store as share content
     * or to show the share window.
     */
    public interface ShareWindowHost extends JsHost {
        void notifyWindowShown(@Nullable String callbackId, @Nullable String json);

        void notifyContentSet(@Nullable String callbackId, @Nullable String json);
    }

    /**
     * A new ShareWindowHandler is built on every createModule call for the stored host; handler
     * holds the most recent one.
     */
    public static final class ShareWindowHandlerFactory implements JsBridgeModuleFactory {
        @Nullable private ShareWindowHost host;
        @Nullable private ShareWindowHandler handler;

        public ShareWindowHandlerFactory(@Nullable ShareWindowHost host) {
            this.host = host;
        }

        @Nullable
        @Override
        public JsBridgeModule createModule() {
            return handler = new ShareWindowHandler(host);
        }
    }

    public ShareWindowHandler(@Nullable ShareWindowHost host) {
        super(host);
    }

    @Override
    protected void handleMethod(
            @NonNull String method, @Nullable JSONObject config, @Nullable String callbackId
    ) {
        // callbackId is not passed on, and names other than these four do nothing.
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
     * Skips a null config; in the posted task it adds the "comm" tag and sends the result as
     * content, or sends nothing if the delegate is null.
     */
    private void setShareContent(@Nullable JSONObject config) {
        if (config == null) {
            return;
        }
        postToHost(() -> {
            ShareWindowHost host = getDelegate();
            if (host != null) {
                // Changing config in place means the serialized JSON below carries the tag.
                config.put("share_inner_content_type", "comm");
                host.notifyContentSet(
                        config.getString("onShareCallbackId"), JSON.toJSONString(config));
            }
        });
    }

    /**
     * Like setShareContent, but the "comm" data goes to notifyWindowShown to show the window.
     */
    private void showShareWindow(@Nullable JSONObject config) {
        if (config == null) {
            return;
        }
        postToHost(() -> {
            ShareWindowHost host = getDelegate();
            if (host != null) {
                config.put("share_inner_content_type", "comm");
                host.notifyWindowShown(
                        config.getString("onShareCallbackId"), JSON.toJSONString(config));
            }
        });
    }

    /**
     * Marks the config "mpc" and hands it over as content, or drops it when no delegate is left.
     */
    private void setShareMpcContent(@Nullable JSONObject config) {
        if (config == null) {
            return;
        }
        postToHost(() -> {
            ShareWindowHost host = getDelegate();
            if (host != null) {
                config.put("share_inner_content_type", "mpc");
                host.notifyContentSet(
                        config.getString("onShareCallbackId"), JSON.toJSONString(config));
            }
        });
    }

    /**
     * Marks the config "mpc", serializes it and asks the delegate to show the window, or does
     * nothing without one.
     */
    private void showShareMpcWindow(@Nullable JSONObject config) {
        if (config == null) {
            return;
        }
        postToHost(() -> {
            ShareWindowHost host = getDelegate();
            if (host != null) {
                config.put("share_inner_content_type", "mpc");
                host.notifyWindowShown(
                        config.getString("onShareCallbackId"), JSON.toJSONString(config));
            }
        });
    }

}
