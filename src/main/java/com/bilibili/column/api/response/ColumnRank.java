package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** An article of a rank list: its place and whether the account follows its author. */
@Keep
public class ColumnRank extends Column {
    @JSONField(name = "rank_position")
    public int rankPosition;
    @JSONField(name = "attention")
    public boolean attention;
}
