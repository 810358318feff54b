package com.bilibili.lib.account.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.lib.passport.AccessToken;

/**
 * What a password sign-in gives BiliAccount: the token, the refresh token, the status of the
 * sign-in and its session id.
 */
public class LoginResponse {
    @JSONField(name = "token_info")
    public AccessToken token;
    @JSONField(name = "refresh_token")
    public String refreshToken;
    @JSONField(name = "status")
    public int status;
    @JSONField(name = "session_id")
    public String sessionId;
}
