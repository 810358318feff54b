package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The reply of the recommended tab: its code and message, the tab and the count of article ids asked to skip. */
@Keep
public class ColumnHomeTabData {
    @JSONField(name = "code")
    public int code;
    @JSONField(name = "message")
    public String message;
    @JSONField(name = "data")
    public ColumnHomeTab data;
    @JSONField(name = "aids_len")
    public int aidsLength;
}
