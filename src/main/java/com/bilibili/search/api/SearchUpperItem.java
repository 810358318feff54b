package com.bilibili.search.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** An uploader among the user results of a search (SearchTypeParser reads the user page's items into it). */
@Keep
public class SearchUpperItem extends BaseSearchItem {
    /** 1 when the viewer follows the uploader. */
    @JSONField(name = "is_atten")
    public int isAttention;
}
