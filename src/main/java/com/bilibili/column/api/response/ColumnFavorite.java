package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A favourite article: the article and the link that opens it. */
@Keep
public class ColumnFavorite extends Column {
    @JSONField(name = "uri")
    public String uri;
}
