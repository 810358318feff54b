package com.bilibili.okretro;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The envelope of the app's JSON API: {"code":0,"message":"0","ttl":1,"data":{...}}. Code 0 is
 * success; any other code carries the server's message.
 */
public class GeneralResponse<T> {
    @JSONField(name = "code")
    public int code;
    @JSONField(name = "message")
    public String message;
    @JSONField(name = "ttl")
    public int ttl;
    @JSONField(name = "data")
    public T data;

    public boolean isSuccess() {
        return code == 0;
    }
}
