package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/** An uploader's official verification in the search results: its type and description. */
@Keep
public class SearchOfficialVerify {
    @JSONField(name = "type")
    public int type;
    @Nullable
    @JSONField(name = "desc")
    public String desc;
}
