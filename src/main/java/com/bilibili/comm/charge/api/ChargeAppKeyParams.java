package com.bilibili.comm.charge.api;

import app.player.BaseHeaderInterceptor;

import java.util.Map;

/**
 * Adds the "act=appkey" parameter on top of the common request parameters.
 */
public class ChargeAppKeyParams extends BaseHeaderInterceptor {
    @Override
    protected void addParams(Map<String, String> params) {
        // Base parameters are added first, so act=appkey overrides any act value they set.
        super.addParams(params);
        params.put("act", "appkey");
    }
}
