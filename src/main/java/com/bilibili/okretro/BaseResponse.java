package com.bilibili.okretro;

import com.alibaba.fastjson.annotation.JSONField;

/** The envelope of an API answer without data: its code (0 is success) and message. */
public class BaseResponse {
    @JSONField(name = "code")
    public int code;
    @JSONField(name = "message")
    public String message;

    public boolean isSuccess() {
        return code == 0;
    }
}
