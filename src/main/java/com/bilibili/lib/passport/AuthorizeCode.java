package com.bilibili.lib.passport;

import com.alibaba.fastjson.annotation.JSONField;

/** A one-time code that is exchanged for an access token. */
public class AuthorizeCode {
    @JSONField(name = "code")
    public String code;
}
