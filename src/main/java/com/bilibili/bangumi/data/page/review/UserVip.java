package com.bilibili.bangumi.data.page.review;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A user's VIP membership as the review API gives it: type 2 with status 1 is an active annual VIP.
 */
@Keep
public class UserVip {

    @JSONField(name = "vipType")
    public int type;

    @JSONField(name = "vipStatus")
    public int status;
}
