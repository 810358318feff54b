package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.BiliContext;
import com.bilibili.common.webview.js.JsBridgeModule;
import com.bilibili.common.webview.js.JsBridgeModuleFactory;

/**
 * The web container's "net" bridge module: the page asks for the network type
 * (NetworkUtils4's TYPE_NONE, TYPE_MOBILE or TYPE_WIFI).
 */
public final class ClientBuilder extends JsBridgeModule {

    @NonNull
    @Override
    protected String[] getMethodNames() {
        return new String[]{"getNetworkType"};
    }

    @NonNull
    @Override
    protected String getHandlerName() {
        return "BiliJsBridgeCallHandlerNet";
    }

    @Override
    protected void invokeMethod(@NonNull String method, @Nullable JSONObject params, @Nullable String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        JSONObject data = new JSONObject();
        data.put("type", NetworkUtils4.getNetworkType(BiliContext.getAppContext()));
        sendCallback(callback, data);
    }

    @Override
    protected void release() {
    }

    public static final class Factory implements JsBridgeModuleFactory {
        @NonNull
        @Override
        public JsBridgeModule createModule() {
            return new ClientBuilder();
        }
    }
}
