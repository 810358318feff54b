/*
 * Caches WeChat API objects by app id in a LinkedCache and tracks one current app id. Switching
 * the current id detaches and evicts the API of the previous one, and getCurrentApi creates the
 * API for the current id on demand.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxApiHolder {
    private static LinkedCache<String, IWXAPI> apiCache = new LinkedCache<>(4);

    private static String currentAppId = null;

    /**
     * Creates an API for an uncached app id and registers it only when WeChat is installed, but
     * caches it either way. An API created while WeChat was missing therefore stays unregistered
     * until it is removed.
     */
    public static synchronized IWXAPI getApi(Context context, String appId) {
        IWXAPI api = apiCache.get(appId);
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, appId, true);
            if (api.isWXAppInstalled()) {
                api.registerApp(appId);
            }

            apiCache.put(appId, api);
        }
        return api;
    }

    public static void setAppId(String appId) {
        synchronized (WxApiHolder.class) {
            // The previous API is detached only when the id actually changes and that API is still
            // cached; passing null then leaves no current id.
            if (currentAppId != null && !TextUtils.equals(currentAppId, appId) && apiCache.get(currentAppId) != null) {
                removeApi(currentAppId);
            }
        }

        currentAppId = appId;
    }

    /**
     * Returns null while no app id is set; BaseWXPayEntryActivity.handleIntent finishes the
     * activity in that case.
     */
    public static IWXAPI getCurrentApi(Context context) {
        return currentAppId == null ? null : getApi(context, currentAppId);
    }

    public static void removeApi(String appId) {
        IWXAPI api = apiCache.remove(appId);
        if (api != null) {
            api.detach();
        }
    }
}
