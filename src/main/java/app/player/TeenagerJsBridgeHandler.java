package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;
import com.bilibili.common.webview.js.JsBridgeModuleV2;

/**
 * The "teenagers" module of a game web page: tells the page whether the teenager mode is on
 * ({"mode": 1} or 0), so that it can hide what the mode keeps from the young.
 */
public final class TeenagerJsBridgeHandler extends JsBridgeModuleV2 {

    @Override
    protected String[] getMethodNames() {
        return new String[]{"getTeenagersMode"};
    }

    @Override
    protected String getHandlerName() {
        return "teenagers";
    }

    @Override
    protected void handleMethod(@NonNull String method, @Nullable JSONObject params, @Nullable String callback) {
        if ("getTeenagersMode".equals(method) && !TextUtils.isEmpty(callback)) {
            JSONObject result = new JSONObject();
            result.put("mode", TeenagerModeManager.getInstance().isTeenagersMode() ? 1 : 0);
            sendCallback(callback, result);
        }
    }

    @Override
    protected void release() {
    }

    public static final class TeenagerJsBridgeHandlerFactory implements JsBridgeModuleFactoryV2 {
        @Override
        public JsBridgeModuleV2 createModule() {
            return new TeenagerJsBridgeHandler();
        }
    }
}
