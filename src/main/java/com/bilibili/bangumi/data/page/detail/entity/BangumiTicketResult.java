package com.bilibili.bangumi.data.page.detail.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Paying for a season with a ticket: whether it worked, its order, the activity that it joins,
 * when the rights expire, and why it failed.
 */
@Keep
public class BangumiTicketResult {
    @JSONField(name = "success")
    public boolean isSuccess;

    @JSONField(name = "order_id")
    public String orderId;

    @JSONField(name = "activity")
    public BangumiPayActivities pendant;

    @JSONField(name = "expire_time")
    public String expireTime;

    @JSONField(name = "fail_msg")
    public String failMsg;
}
