package app.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.common.webview.js.JsBridgeModule;
import com.bilibili.common.webview.js.JsBridgeModuleFactory;

/**
 * The web container's "ability" bridge module: the page opens a scheme through the host's router
 * (code 0 when a route ran, -1 otherwise) and asks for the theme type.
 */
public final class BridgeCallHandler extends JsBridgeModule {
    @Nullable
    private volatile Host host;

    public BridgeCallHandler(@Nullable Host host) {
        this.host = host;
    }

    @NonNull
    @Override
    protected String[] getMethodNames() {
        return new String[]{"openScheme", "currentThemeType"};
    }

    @NonNull
    @Override
    protected String getHandlerName() {
        return "BiliJsBridgeCallHandlerAbility";
    }

    @Override
    protected void invokeMethod(@NonNull String method, @Nullable JSONObject params, @Nullable String callback) {
        String url = params == null ? null : params.getString("url");
        postToHost(() -> {
            Host current = host;
            if (current == null || current.isInvalid()) {
                return;
            }
            JSONObject data = new JSONObject();
            if ("currentThemeType".equals(method)) {
                data.put("type", current.getThemeCompat());
            } else {
                boolean routed = !TextUtils.isEmpty(url) && current.routeUri(Uri.parse(url));
                data.put("code", routed ? 0 : -1);
            }
            if (!TextUtils.isEmpty(callback)) {
                sendCallback(callback, data);
            }
        });
    }

    @Override
    protected void release() {
        Host current = host;
        host = null;
        if (current != null) {
            current.release();
        }
    }

    public interface Host extends WebClientBuilder.Host {
        boolean routeUri(Uri url);

        int getThemeCompat();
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
            return new BridgeCallHandler(host);
        }
    }
}
