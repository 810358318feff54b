/*
 * Holds a deal summary with two battery figures kept as strings, read from s_total_battery and
 * s_gain_battery_by_month. It also holds the order and task counts from order_cnt and task_cnt.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep()
public class MyDealInfo {

    @Nullable
    @JSONField(name = "s_total_battery")
    public String totalBattery;
    @Nullable
    @JSONField(name = "s_gain_battery_by_month")
    public String gainBattery;
    @JSONField(name = "order_cnt")
    public int orderCount;
    @JSONField(name = "task_cnt")
    public int taskCount;
}
