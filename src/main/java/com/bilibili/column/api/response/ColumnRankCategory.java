package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A rank list's category (a tab of the rank screen). */
@Keep
public class ColumnRankCategory {
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "name")
    public String name;
}
