package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The reply of a category's recommended articles. */
@Keep
public class ColumnRecommendData {
    @JSONField(name = "code")
    public int code;
    @JSONField(name = "message")
    public String message;
    @JSONField(name = "data")
    public List<Column> data;
    @JSONField(name = "aids_len")
    public int aidsLen;
}
