package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** An uploaded picture: where it is now. */
@Keep
public class ColumnUploadImage {
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "size")
    public long size;
}
