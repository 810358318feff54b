package com.bilibili.lib.passport;

import com.alibaba.fastjson.annotation.JSONField;

/** What the server says of a token: whose it is and how many seconds it has left. */
public class OAuthInfo {
    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "access_token")
    public String accessToken;
    @JSONField(name = "expires_in")
    public long expiresIn;
}
