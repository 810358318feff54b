/*
 * Handles the same three UI calls as LegacyUiJsHandler, but on JsBridgeLegacyHandler and the
 * non-V2 module types, and it runs delegate calls through runOnUiThread instead of postToHost.
 * Each helper checks the message first, then runs a task that fetches the delegate and calls it
 * only when present.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.common.webview.js.JsBridgeModule;
import com.bilibili.common.webview.js.JsBridgeModuleFactory;

public final class UiJsHandler extends JsBridgeLegacyHandler<UiJsHandler.UiCallback> {

    public UiJsHandler(@Nullable UiCallback delegate) {
        super(delegate);
    }

    @Override
    protected void handleMethod(@NonNull String method, @Nullable JSONObject message, @Nullable String callback) {
        // Method names outside these three cases do nothing; the cases mirror getMethodNames.
        switch (method) {
            case "setTitle":
                handleSetTitle(message);
                break;
            case "hideNavigation":
                handleHideNavigation(message);
                break;
            case "setStatusBarVisibility":
                handleStatusBarVisibility(message);
                break;
        }
    }

    @Override
    protected @NonNull String[] getMethodNames() {
        return new String[]{"setTitle", "hideNavigation", "setStatusBarVisibility"};
    }

    @NonNull
    @Override
    protected String getHandlerName() {
        return "BiliJsBridgeCallHandlerUI";
    }

    /**
     * A null message, or a missing or empty title, ends the call without touching the delegate.
     */
    private void handleSetTitle(@Nullable JSONObject message) {
        if (message == null) {
            return;
        }
        String title = message.getString("title");
        if (!TextUtils.isEmpty(title)) {
            runOnUiThread(() -> {
                UiCallback delegate = getDelegate();
                if (delegate != null) {
                    delegate.setTitle(title);
                }
            });
        }
    }

    /**
     * Needs no message, so it runs even when message is null.
     */
    private void handleHideNavigation(@Nullable JSONObject message) {
        runOnUiThread(() -> {
            UiCallback delegate = getDelegate();
            if (delegate != null) {
                delegate.hideNavigation();
            }
        });
    }

    private void handleStatusBarVisibility(@Nullable JSONObject message) {
        if (message == null) {
            return;
        }
        runOnUiThread(() -> {
            UiCallback delegate = getDelegate();
            if (delegate != null) {
                // isShow must equal 1 to show the bar; fastjson's getIntValue returns 0 for a
                // missing key, which hides it.
                delegate.setStatusBarVisible(message.getIntValue("isShow") == 1);
            }
        });
    }

    public interface UiCallback extends JsHost {
        void setTitle(@NonNull String title);

        @Deprecated
        void setStatusBarVisible(boolean show);

        @Deprecated
        void hideNavigation();
    }

    /**
     * Hands the bridge a new UiJsHandler on every createModule call, each one wrapping the same
     * callback and replacing the stored handler reference.
     */
    public static final class UiHandlerFactory implements JsBridgeModuleFactory {
        @Nullable
        private UiCallback callback;

        @Nullable
        private UiJsHandler handler;

        public UiHandlerFactory(@Nullable UiCallback callback) {
            this.callback = callback;
        }

        @Nullable
        @Override
        public JsBridgeModule createModule() {
            handler = new UiJsHandler(callback);
            return handler;
        }
    }
}
