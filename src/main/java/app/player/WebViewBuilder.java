package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.common.webview.js.JsBridgeModule;
import com.bilibili.common.webview.js.JsBridgeModuleFactory;

/**
 * The web container's "global" bridge module: the page closes its window and asks which container
 * shows it. Calls reach the host only while it is valid; release drops it.
 */
public final class WebViewBuilder extends JsBridgeModule {
    @Nullable
    private volatile Host host;

    public WebViewBuilder(@Nullable Host host) {
        this.host = host;
    }

    @NonNull
    @Override
    protected String[] getMethodNames() {
        return new String[]{"closeBrowser", "getContainerInfo"};
    }

    @NonNull
    @Override
    protected String getHandlerName() {
        return "BiliJsBridgeCallHandlerGlobal";
    }

    @Override
    protected void invokeMethod(@NonNull String method, @Nullable JSONObject params, @Nullable String callback) {
        switch (method) {
            case "closeBrowser":
                postToHost(() -> {
                    Host current = validHost();
                    if (current != null) {
                        current.finishActivity();
                    }
                });
                break;
            case "getContainerInfo": {
                Host current = validHost();
                if (current == null || TextUtils.isEmpty(callback)) {
                    return;
                }
                JSONObject data = new JSONObject();
                data.put("container", current.getName());
                data.put("extra", current.getExtraInfo());
                sendCallback(callback, data);
                break;
            }
        }
    }

    @Nullable
    private Host validHost() {
        Host current = host;
        return current == null || current.isInvalid() ? null : current;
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
        void finishActivity();

        @Nullable
        JSONObject getExtraInfo();

        @NonNull
        String getName();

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
            return new WebViewBuilder(host);
        }
    }
}
