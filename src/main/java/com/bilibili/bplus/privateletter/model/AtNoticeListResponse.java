package com.bilibili.bplus.privateletter.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A page of the mentions of the account. */
public class AtNoticeListResponse extends PagedResponse {
    @JSONField(name = "items")
    public List<NoticeEntity> items;

    @Override
    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }
}
