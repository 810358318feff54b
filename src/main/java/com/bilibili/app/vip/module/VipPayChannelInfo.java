/*
 * Pay channels for one entry of VipPanelInfo.channelData: the default channel's name and the list
 * of choices.
 */
package com.bilibili.app.vip.module;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class VipPayChannelInfo {
    @JSONField(name = "default_channel")
    public String defaultPayChannel;
    @JSONField(name = "channels")
    public List<VipChannelItem> channels;
}
