/*
 * Adds the shared request parameters to the clip API calls declared in ClipUrlResolverApiService.
 * intercept records the request's full URL and encoded path in fields and then hands off to the
 * base interceptor. addHeaders picks which base overload receives the parameters, and
 * addCommonParams extends the base parameter map with action, account and device values.
 */
package com.bilibili.bplus.player.apis;

import android.support.annotation.Nullable;

import app.player.BaseHeaderInterceptor;

import com.bilibili.base.AppHolder;
import com.bilibili.lib.account.BiliAccount;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ApiParamsInterceptor extends BaseHeaderInterceptor {

    @Nullable
    protected String path;

    @Nullable
    protected String url;

    @Override
    public final Request intercept(Request chain) {
        // The fields are written before super.intercept so they describe the request now being
        // processed; each call overwrites the previous request's values.
        url = chain.url().toString();
        path = chain.url().encodedPath();
        return super.intercept(chain);
    }

    @Override
    protected void addHeaders(HttpUrl url, RequestBody request, Request.Builder builder) {
        // Play-notify requests get their params in the URL instead of the form.
        if (PlayNotifyUrlMatcher.isPlayNotify(url)) {
            super.addHeaders(url, builder);
        } else {
            super.addHeaders(url, request, builder);
        }
    }

    @Override
    protected void addCommonParams(Map<String, String> params) {
        super.addCommonParams(params);
        params.put("actionKey", "appkey");

        BiliAccount account = BiliAccount.getInstance(AppHolder.getApplication());
        // access_key is added only for a logged-in account, so anonymous requests go out without
        // it.
        if (account != null && account.isLoggedIn()) {
            params.put("access_key", account.getAccessKey());
        }
        params.put("device", "android");
    }
}
