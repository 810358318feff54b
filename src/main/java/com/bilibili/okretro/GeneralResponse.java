package com.bilibili.okretro;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The envelope of the app's JSON API: {"code":0,"message":"0","ttl":1,"data":{...}}. Code 0 is
 * success; any other code carries the server's message (code, message and ttl from BaseResponse).
 */
public class GeneralResponse<T> extends BaseResponse {
    @JSONField(name = "data")
    public T data;
}
