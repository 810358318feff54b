package com.bilibili.bplus.player.apis;

import android.support.annotation.Nullable;

import app.player.BaseHeaderInterceptor;

import com.bilibili.base.AppHolder;
import com.bilibili.lib.account.BiliAccount;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.y;
import okhttp3.z;

public class ApiParamsInterceptor extends BaseHeaderInterceptor {

    @Nullable
    protected String path;

    @Nullable
    protected String url;

    /**
     * Stores url and path before delegating to the base class; they are overwritten on every call,
     * so they hold only the latest values.
     */
    @Override
    public final y intercept(y chain) {
        url = chain.a().toString();
        path = chain.a().i();
        return super.intercept(chain);
    }

    @Override
    protected void sign(HttpUrl url, z request, y.a_2 builder) {
        // Play-notify requests go through signUrl instead of the full sign.
        if (PlayNotifyUrlMatcher.isPlayNotify(url)) {
            super.signUrl(url, builder);
        } else {
            super.sign(url, request, builder);
        }
    }

    @Override
    protected void addCommonParams(Map<String, String> params) {
        super.addCommonParams(params);
        params.put("actionKey", "appkey");

        BiliAccount account = BiliAccount.getInstance(AppHolder.getApplication());
        // access_key is sent only for a logged-in account.
        if (account != null && account.isLoggedIn()) {
            params.put("access_key", account.getAccessKey());
        }
        params.put("device", "android");
    }
}
