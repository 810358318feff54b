package com.bilibili.lib.account.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The answer to a registration or a code sign-in: the access key that it grants.
 */
public class AuthorizeResult {
    @JSONField(name = "access_token")
    public String accessToken;
    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "expires_in")
    public long expiresIn;
}
