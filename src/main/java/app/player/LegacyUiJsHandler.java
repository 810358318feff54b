/*
 * Handles three UI calls from page script for a LegacyUiCallback delegate: setting the title,
 * hiding navigation and toggling the status bar. handleMethod picks a helper by method name. Each
 * helper checks the JSON message on the calling thread, then posts the delegate call through
 * postToHost. The factory builds a fresh handler around the same callback each time the bridge
 * asks for a module.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;
import com.bilibili.common.webview.js.JsBridgeModuleV2;

public final class LegacyUiJsHandler extends JsBridgeHandler<LegacyUiJsHandler.LegacyUiCallback> {

    public LegacyUiJsHandler(@Nullable LegacyUiCallback delegate) {
        super(delegate);
    }

    @Override
    protected void handleMethod(@NonNull String method, @Nullable JSONObject message,
                              @Nullable String callback) {
        // Names outside the three cases do nothing; these cases hold the same names that
        // getMethodNames returns.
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

    private void handleSetTitle(@Nullable JSONObject message) {
        if (message == null) {
            return;
        }
        final String title = message.getString("title");
        if (!TextUtils.isEmpty(title)) {
            // The null check on the delegate happens when the posted task runs, not when it is
            // posted.
            postToHost(() -> {
                LegacyUiCallback delegate = getDelegate();
                if (delegate != null) {
                    delegate.setTitle(title);
                }
            });
        }
    }

    private void handleHideNavigation(@Nullable JSONObject message) {
        postToHost(() -> {
            LegacyUiCallback delegate = getDelegate();
            if (delegate != null) {
                delegate.hideNavigation();
            }
        });
    }

    private void handleStatusBarVisibility(@Nullable JSONObject message) {
        if (message == null) {
            return;
        }
        postToHost(() -> {
            LegacyUiCallback delegate = getDelegate();
            if (delegate != null) {
                // getIntValue gives 0 for a missing key, so only an isShow of 1 shows the bar; 0,
                // 2 or an absent value hides it.
                delegate.setStatusBarVisible(message.getIntValue("isShow") == 1);
            }
        });
    }

    public interface LegacyUiCallback extends JsHost {
        void setTitle(@NonNull String title);

        @Deprecated
        void setStatusBarVisible(boolean show);

        @Deprecated
        void hideNavigation();
    }

    public static final class LegacyUiHandlerFactory implements JsBridgeModuleFactoryV2 {
        @Nullable
        private LegacyUiCallback callback;

        @Nullable
        private LegacyUiJsHandler handler;

        public LegacyUiHandlerFactory(@Nullable LegacyUiCallback callback) {
            this.callback = callback;
        }

        @Nullable
        @Override
        public JsBridgeModuleV2 createModule() {
            // Each call replaces the stored handler with a new one, so the field always holds the
            // most recent module.
            handler = new LegacyUiJsHandler(callback);
            return handler;
        }
    }
}
