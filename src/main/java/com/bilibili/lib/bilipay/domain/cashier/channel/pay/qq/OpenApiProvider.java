/*
 * Hands out payment SDK API handles, building one per app id through OpenApiFactory and keeping
 * them in a LinkedCache of size 4. setAppId stores the app id that getApi reads, so getApi returns
 * null until setAppId has run.
 */
package com.bilibili.lib.bilipay.domain.cashier.channel.pay.qq;

import android.content.Context;

import app.player.LinkedCache;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

/**
 * Function: 用于获取支付api句柄
 */

public class OpenApiProvider {
    private static LinkedCache<String, IOpenApi> apiCache = new LinkedCache<>(4);
    private static String appId = null;

    public static synchronized IOpenApi getOrCreateApi(Context context, String appId) {
        IOpenApi retApi = apiCache.get(appId);
        if (retApi == null) {
            retApi = OpenApiFactory.getInstance(context, appId);
            apiCache.put(appId, retApi);
        }
        return retApi;
    }

    public static synchronized void setAppId(String appId) {
        OpenApiProvider.appId = appId;
    }

    public static IOpenApi getApi(Context context){
        // Delegates to getOrCreateApi with the stored id, so repeated calls for one id reuse the
        // cached handle.
        return appId == null? null: getOrCreateApi(context, appId);
    }

}
