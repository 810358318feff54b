package com.bilibili.bplus.privateletter.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A page of the likes the account got: the latest ones, then the earlier ones. */
public class LikeNoticeResponse extends PagedResponse {
    @JSONField(name = "latest")
    public Section latest;
    @JSONField(name = "total")
    public Section total;

    @Override
    public boolean isEmpty() {
        return (latest == null || latest.items == null || latest.items.isEmpty())
                && (total == null || total.items == null || total.items.isEmpty());
    }

    public static class Section {
        @JSONField(name = "items")
        public List<LikeEntity> items;
    }
}
