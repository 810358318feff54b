/*
 * Adds two headers after the base interceptor's own. deviceFingerprint is sent only when the
 * fingerprint is non-empty, and buildId, the build number as text, is always sent.
 */
package com.bilibili.lib.bilipay.domain.api;

import android.text.TextUtils;

import app.player.BaseHeaderInterceptor;

import com.bilibili.api.BiliConfig;
import app.player.DeviceIdFacade;

import okhttp3.Request;

public class PaymentHeaderInterceptor extends BaseHeaderInterceptor {
    @Override
    protected void addHeaders(Request.Builder chain) {
        super.addHeaders(chain);
        String sign = DeviceIdFacade.getFingerprint();
        if (!TextUtils.isEmpty(sign)) {
            chain.header("deviceFingerprint", sign);
        }
        chain.header("buildId",String.valueOf(BiliConfig.getBuildNumber()));
    }
}
