package com.bilibili.bplus.privateletter.model;

import com.alibaba.fastjson.annotation.JSONField;

/** Where a notice page ends: the last item's id and time, from which the next page is asked. */
public class ListCursor {
    @JSONField(name = "is_end")
    public boolean isEnd;
    @JSONField(name = "id")
    public long cursorId;
    @JSONField(name = "time")
    public long cursorTime;
}
