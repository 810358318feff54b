/*
 * Request parameter hook that first lets the base interceptor fill the map, then adds one fixed
 * entry.
 */
package com.bilibili.bilibililive.api.entities.wallet;

import app.player.BaseHeaderInterceptor;

import java.util.Map;

/**
 * 在公共参数中加入 actionKey=appkey
 */
public class AppKeyParams extends
        BaseHeaderInterceptor {
    @Override
    protected void addParams(Map<String, String> map) {
        super.addParams(map);
        // Put after super so it replaces any actionKey already in the map.
        map.put("actionKey", "appkey");
    }
}
