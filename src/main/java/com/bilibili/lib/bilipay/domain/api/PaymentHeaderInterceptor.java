package com.bilibili.lib.bilipay.domain.api;

import android.text.TextUtils;

import app.player.BaseHeaderInterceptor;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.bilipay.utils.Md5Utils;

import okhttp3.Request;

/**
 * Adds two headers to the base headers: the build number, and the device fingerprint when one is
 * available.
 */
public class PaymentHeaderInterceptor extends BaseHeaderInterceptor {
    @Override
    protected void addHeaders(Request.Builder chain) {
        super.addHeaders(chain);
        String sign = Md5Utils.getSignature();
        // An empty signature is left out rather than sent blank.
        if (!TextUtils.isEmpty(sign)) {
            chain.a("deviceFingerprint", sign);
        }
        chain.b("buildId",String.valueOf(BiliConfig.getBuildNumber()));
    }
}
