/*
 * Adds an actionKey parameter with the value appkey to the common parameters, after the base
 * interceptor has filled in its own, so this value replaces any actionKey the base class set.
 */
package com.bilibili.lib.pay.recharge.api;

import app.player.BaseHeaderInterceptor;

import java.util.Map;

public class AppKeyInterceptor extends BaseHeaderInterceptor {

    @Override
    protected void addCommonParams(Map<String, String> params) {
        super.addCommonParams(params);
        params.put("actionKey", "appkey");
    }
}
