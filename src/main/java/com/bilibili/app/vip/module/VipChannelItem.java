/*
 * One payment channel choice read from JSON: snake_case keys such as channel_id, channel_logo and
 * discount_info_url map onto the pay* and disCount* fields, and order is an integer.
 */
package com.bilibili.app.vip.module;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class VipChannelItem {
    @JSONField(name = "channel_id")
    public int payChannelId;
    @JSONField(name = "real_channel")
    public String realChannel;
    @JSONField(name = "channel")
    public String payChannel;
    @JSONField(name = "order")
    public int order;
    @JSONField(name = "channel_logo")
    public String payChannelLogo;
    @JSONField(name = "channel_name")
    public String payChannelName;
    @JSONField(name = "discount_info")
    public String disCountInfo;
    @JSONField(name = "discount_info_url")
    public String disCountInfoUrl;
    public boolean isSelected;

    @Override
    public String toString() {
        // The label is ChannelsBean rather than the class name; every field is printed, strings in
        // single quotes.
        return "ChannelsBean{" +
                "payChannelId=" + payChannelId +
                ", realChannel='" + realChannel + '\'' +
                ", payChannel='" + payChannel + '\'' +
                ", order=" + order +
                ", payChannelLogo='" + payChannelLogo + '\'' +
                ", payChannelName='" + payChannelName + '\'' +
                ", disCountInfo='" + disCountInfo + '\'' +
                ", disCountInfoUrl='" + disCountInfoUrl + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
