/*
 * Describes the cashier for one order: the available channels, the default channel, amount text,
 * server time and remaining pay time. It is decoded by fastjson and is Serializable.
 */
package com.bilibili.lib.bilipay.domain.bean.cashier;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

@Keep
public class CashierInfo implements Serializable {

    @JSONField(name = "customerId")
    public long customerId;

    @JSONField(name = "channels")
    public List<ChannelInfo> channels;

    @JSONField(name = "defaultPayChannel")
    public String defaultPayChannel;

    @JSONField(name = "payAmountDesc")
    public String payAmountDesc;

    @JSONField(name = "feeTypeSymbol")
    public String feeTypeSymbol;

    @JSONField(name = "serverTime")
    public long serverTime;

    /**
     * Defaults to -1, which remains when the reply omits payLeftTime, so a missing value is told
     * apart from zero.
     */
    @JSONField(name = "payLeftTime")
    public int payLeftTime = -1;

    @JSONField(name = "traceId")
    public String traceId;

}
