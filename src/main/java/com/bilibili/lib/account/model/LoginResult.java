package com.bilibili.lib.account.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.lib.passport.AccessToken;

/**
 * The data of a sign-in or token refresh answer: the token, the web session, the page that tells how to go
 * on (a refused sign-in, code -105, or one to verify) and its message.
 */
public class LoginResult {
    @JSONField(name = "token_info")
    public AccessToken accessToken;
    @JSONField(name = "cookie_info")
    public LoginInfo loginInfo;
    @JSONField(name = "status")
    public int status;
    @JSONField(name = "url")
    public String payLoad;
    @JSONField(name = "message")
    public String sessionId;
}
