package com.bilibili.lib.passport;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/** The signed-in user's token: expiresIn (seconds) as the server gave it, expireTime the absolute second it ends. */
public class AccessToken {
    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "access_token")
    public String accessToken;
    @JSONField(name = "refresh_token")
    public String refreshToken;
    @JSONField(name = "expires_in")
    public long expiresIn;
    @JSONField(name = "expires")
    public long expireTime;

    public boolean isValid() {
        return !TextUtils.isEmpty(accessToken);
    }

    public boolean isExpired() {
        return expireTime <= System.currentTimeMillis() / 1000;
    }

    public boolean canRefresh() {
        return !TextUtils.isEmpty(refreshToken);
    }
}
