package com.bilibili.bangumi.data.page.detail.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A season order's check: whether it was paid (status 1), the activity that the payment joins,
 * and when the bought rights expire.
 */
@Keep
public class BangumiPayResult {
    @JSONField(name = "status")
    public int status;

    @JSONField(name = "activity")
    public BangumiPayActivities activities;

    @JSONField(name = "expire_time")
    public String expireTime;

    public boolean paySucceed() {
        return status == 1;
    }
}
