package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The reply of the article page's view info (code -404: the article is gone). */
@Keep
public class ColumnDetailUserInfo {
    @JSONField(name = "code")
    public int code;
    @JSONField(name = "message")
    public String message;
    @JSONField(name = "data")
    public ColumnViewInfo data;
    /** Set once the page has shown this info. */
    @JSONField(serialize = false, deserialize = false)
    public boolean alreadyLoaded;
}
