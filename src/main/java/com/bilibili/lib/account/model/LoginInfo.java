package com.bilibili.lib.account.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The web session that a sign-in hands out: the cookies of the app's domains.
 */
public class LoginInfo {
    @JSONField(name = "cookies")
    public List<Cookie> cookieInfo;
    @JSONField(name = "domains")
    public List<String> domains;

    public static class Cookie {
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "value")
        public String value;
        @JSONField(name = "http_only")
        public int httpOnly;
        @JSONField(name = "expires")
        public long expires;
    }
}
