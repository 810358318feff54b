package com.bilibili.bplus.privateletter.model;

import com.alibaba.fastjson.annotation.JSONField;

/** A page of notices with the cursor of the page after it. */
public abstract class PagedResponse {
    @JSONField(name = "cursor")
    public ListCursor cursor;

    /** Whether the page holds no notice. */
    @JSONField(serialize = false)
    public abstract boolean isEmpty();
}
