package app.player;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.common.webview.js.JsBridgeModule;
import com.bilibili.common.webview.js.JsBridgeModuleFactory;
import com.bilibili.common.webview.js.JsEventReceiver;

/**
 * The web container's "auth" bridge module: the page asks for a login; the host starts it with
 * LOGIN_REQUEST, and when the host's result comes back through onActivityResult the page's
 * callback hears state 1 (logged in) or 0, and a given url is opened once logged in.
 */
public final class WebClientBuilder extends JsBridgeModule implements JsEventReceiver {
    static final int LOGIN_REQUEST = 273;

    @Nullable
    private volatile Host host;
    @Nullable
    private String pendingUrl;
    @Nullable
    private String pendingCallback;

    public WebClientBuilder(@Nullable Host host) {
        this.host = host;
    }

    @NonNull
    @Override
    protected String[] getMethodNames() {
        return new String[]{"login"};
    }

    @NonNull
    @Override
    protected String getHandlerName() {
        return "BiliJsBridgeCallHandlerAuth";
    }

    @Override
    protected void invokeMethod(@NonNull String method, @Nullable JSONObject params, @Nullable String callback) {
        String url = params == null ? null : params.getString("url");
        postToHost(() -> {
            Host current = host;
            if (current == null || current.isInvalid()) {
                return;
            }
            pendingUrl = url;
            pendingCallback = callback;
            current.startLogin(LOGIN_REQUEST, url, null);
        });
    }

    @Override
    public boolean dispatchEvent(@NonNull String type, @Nullable Object... data) {
        if (!"onActivityResult".equals(type) || data == null || data.length < 2
                || !Integer.valueOf(LOGIN_REQUEST).equals(data[0])) {
            return false;
        }
        boolean loggedIn = Integer.valueOf(Activity.RESULT_OK).equals(data[1]);
        Host current = host;
        if (loggedIn && current != null && !TextUtils.isEmpty(pendingUrl)) {
            current.dispatchResult(Uri.parse(pendingUrl), true);
        }
        if (!TextUtils.isEmpty(pendingCallback)) {
            JSONObject result = new JSONObject();
            result.put("state", loggedIn ? 1 : 0);
            sendCallback(pendingCallback, result);
        }
        pendingUrl = null;
        pendingCallback = null;
        return true;
    }

    @Override
    protected void release() {
        Host current = host;
        host = null;
        if (current != null) {
            current.release();
        }
    }

    public interface Host {
        @Nullable
        Context getContext();

        void startLogin(int callbackId, @Nullable String module, @Nullable String extra);

        void dispatchResult(Uri result, boolean isProtocolSpecified);

        void release();

        boolean isInvalid();
    }

    public static final class Factory implements JsBridgeModuleFactory {
        @Nullable
        private final Host host;

        public Factory(@Nullable Host host) {
            this.host = host;
        }

        @NonNull
        @Override
        public JsBridgeModule createModule() {
            return new WebClientBuilder(host);
        }
    }
}
