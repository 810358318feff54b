/*
 * Exposes three methods to the captcha page's JavaScript under the handler registered for this
 * class. Each method ignores a null argument and does nothing when the proxy yields no context.
 * Otherwise it switches to the UI thread through runOnUi and forwards to the CaptchaDispatcher
 * singleton. Every method returns null to the page.
 */
package app.player;

import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.ui.webview2.WebLifecycle;

import java.util.HashMap;
import java.util.Map;

public class CaptchaBridge extends WebLifecycle.WebLifecycleBase {

    @JavascriptInterface
    public JSONObject captcha(JSONObject object) {
        if (object == null)
            return null;
        if (proxy.createContext() == null)
            return null;
        // The callbackId is read and then removed, so it never reaches the params map. Only
        // imageCaptcha forwards its value.
        object.getIntValue("callbackId");
        object.remove("callbackId");
        Map<String, String> params = new HashMap<>();
        // Copies each remaining field as a string, turning nulls into empty strings.
        for (String key : object.keySet()) {
            String v = object.getString(key);
            if (v == null)
                v = "";
            params.put(key, v);
        }
        runOnUi(() -> CaptchaDispatcher.instance.onCaptcha(params));
        return null;
    }

    @JavascriptInterface
    public JSONObject closeCaptcha(JSONObject object) {
        if (object == null)
            return null;
        if (proxy.createContext() == null)
            return null;
        runOnUi(() -> CaptchaDispatcher.instance.onCaptchaClose());
        return null;
    }

    @JavascriptInterface
    public JSONObject imageCaptcha(JSONObject object) {
        if (object == null)
            return null;
        if (proxy.createContext() == null)
            return null;
        int code = object.getIntValue("callbackId");
        object.remove("callbackId");
        Map<String, String> params = new HashMap<>();
        for (String key : object.keySet()) {
            String v = object.getString(key);
            if (v == null)
                v = "";
            params.put(key, v);
        }
        runOnUi(() -> CaptchaDispatcher.instance.onImageCaptcha(code, params));
        return null;
    }


    /**
     * Implemented by the dispatcher, which forwards to the dialog. Calls arrive on the UI thread.
     */
    public interface CaptchaCallback {
        void onCaptcha(@NonNull Map<String, String> params);

        void onImageCaptcha(int code, @NonNull Map<String, String> params);

        void onCaptchaClose();
    }
}
