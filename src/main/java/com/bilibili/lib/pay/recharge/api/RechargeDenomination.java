/*
 * Holds the recharge amount options and payment channels returned by the denomination endpoint.
 * fastjson binds them by field name, and @Keep stops the classes and fields from being stripped or
 * renamed.
 */
package com.bilibili.lib.pay.recharge.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * 充值面值对象
 */
@Keep
public class RechargeDenomination {
    public ArrayList<RechargeValue> denominationList;
    public ArrayList<RechargeChannel> channelList;

    @Keep
    public static class RechargeValue {
        public int money; // 充值金额
        public int bp; // 获得b币
        public String note; // 赠送信息
        @JSONField(name = "is_default")
        public int isDefault; // 是否默认选择的
        public boolean isEnable;
        public boolean isSelect;
        public String title;
    }

    @Keep
    public static class RechargeChannel {
        public int id;
        public String name;// 充值渠道名字
        /**
         * Stored as a string here, while the recharge calls send channel_type as an int.
         */
        public String channelType;// 渠道信息
        public boolean isSelect;
    }
}
