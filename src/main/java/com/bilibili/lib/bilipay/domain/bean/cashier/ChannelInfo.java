/*
 * Describes one selectable pay channel in the cashier. It holds name and quote text in portrait
 * and landscape variants, a logo, per-term price options, bp amounts as BigDecimal, a bpEnough
 * flag, and redirect details. Everything is decoded by fastjson from the named keys.
 */
package com.bilibili.lib.bilipay.domain.bean.cashier;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.List;

@Keep
public class ChannelInfo {

    /**
     * Has no JSONField name, so fastjson maps it under realChannel; nothing in this class links it
     * to payChannel.
     */
    public String realChannel;

    @JSONField(name = "payChannelId")
    public int payChannelId;

    @JSONField(name = "payChannelName")
    public String payChannelName;

    @JSONField(name = "payChannelShow")
    public String payChannelShow;

    @JSONField(name = "payChannelShowForLand")
    public String payChannelShowForLand;

    @JSONField(name = "channelQuote")
    public String channelQuote;

    @JSONField(name = "channelQuoteForLand")
    public String channelQuoteForLand;

    @JSONField(name = "payChannel")
    public String payChannel;

    @JSONField(name = "webviewTitle")
    public String webviewTitle;

    @JSONField(name = "payChannelLogo")
    public String payChannelLogo;

    /**
     * One PayEachTermParam per term option; stays null when the reply omits the list.
     */
    @JSONField(name = "eachTermPriceList")
    public List<PayEachTermParam> eachTermPriceList;

    @JSONField(name = "bp")
    public BigDecimal bp;

    @JSONField(name = "bpCoupon")
    public BigDecimal bpCoupon;

    @JSONField(name = "exchangeBp")
    public BigDecimal exchangeBp;

    /**
     * Read as sent by the server; this class does not derive it from bp, bpCoupon or exchangeBp.
     */
    @JSONField(name = "bpEnough")
    public boolean bpEnough;

    @JSONField(name = "channelRedirectUrl")
    public String channelRedirectUrl;

    @JSONField(name = "channelRedirectDesc")
    public String channelRedirectDesc;

    @JSONField(name = "channelDesc")
    public String channelDesc;
}
