/*
 * Adds three fixed pay-related headers on top of the ones the base interceptor supplies.
 */
package com.bilibili.app.vip.module;

import app.player.BaseHeaderInterceptor;

import java.util.Map;

public class VipPayHeaders extends BaseHeaderInterceptor {

    @Override
    protected void addHeaders(Map<String, String> headers) {
        // The base headers go in first, so these puts overwrite any base entries that share a key.
        super.addHeaders(headers);
        headers.put("pay_sdk_version", "1.1.9");
        headers.put("device_type", "3"); //设备类型（安卓：3）
        headers.put("terminal_type", "ANDROID");
    }
}
