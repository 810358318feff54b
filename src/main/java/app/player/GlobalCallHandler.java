package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;
import com.bilibili.common.webview.js.JsBridgeModuleV2;

/**
 * The web container's "global" module of the V2 bridge: the page closes its window and asks which
 * container shows it. A host whose isAlive() answers true is gone (its page released or its
 * activity finishing), and calls no longer reach it.
 */
public final class GlobalCallHandler extends JsBridgeHandler<GlobalCallHandler.GlobalHost> {

    public GlobalCallHandler(@Nullable GlobalHost host) {
        super(host);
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
    protected void handleMethod(@NonNull String method, @Nullable JSONObject params, @Nullable String callback) {
        switch (method) {
            case "closeBrowser":
                postToHost(() -> {
                    GlobalHost host = liveHost();
                    if (host != null) {
                        host.close();
                    }
                });
                break;
            case "getContainerInfo": {
                GlobalHost host = liveHost();
                if (host == null || TextUtils.isEmpty(callback)) {
                    return;
                }
                JSONObject data = new JSONObject();
                data.put("container", host.getContainerName());
                data.put("extra", host.getExtras());
                sendCallback(callback, data);
                break;
            }
        }
    }

    @Nullable
    private GlobalHost liveHost() {
        GlobalHost host = getDelegate();
        return host == null || host.isAlive() ? null : host;
    }

    public interface GlobalHost extends JsHost {
        void close();

        @Nullable
        JSONObject getExtras();

        @NonNull
        String getContainerName();
    }

    public static final class GlobalHandlerFactory implements JsBridgeModuleFactoryV2 {
        @Nullable
        private final GlobalHost host;

        public GlobalHandlerFactory(@Nullable GlobalHost host) {
            this.host = host;
        }

        @NonNull
        @Override
        public JsBridgeModuleV2 createModule() {
            return new GlobalCallHandler(host);
        }
    }
}
