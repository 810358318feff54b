package com.bilibili.okretro;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The envelope of an API answer without data: its code (0 is success), message and ttl (how long
 * the server's error may be cached, read by the pegasus CacheAwareCall).
 */
public class BaseResponse {
    @JSONField(name = "code")
    public int code;
    @JSONField(name = "message")
    public String message;
    @JSONField(name = "ttl")
    public int ttl;

    public boolean isSuccess() {
        return code == 0;
    }
}
