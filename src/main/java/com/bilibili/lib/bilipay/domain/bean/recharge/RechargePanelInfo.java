/*
 * Models the recharge panel response parsed by fastjson. It holds suggested and remaining B-coin,
 * a tip, the list of fixed denominations, a user-defined amount block, the service agreement text,
 * the instruction page and the currency type.
 */
package com.bilibili.lib.bilipay.domain.bean.recharge;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class RechargePanelInfo {

    /**
     * Parsed as an int while remainBp stays a String, so the two balances need conversion before
     * they can be compared.
     */
    @JSONField(name = "needRechargeBp")
    public int needRechargeBp;                                                  //建议充值b币
    @JSONField(name = "remainBp")
    public String remainBp;                                                     //b币剩余
    @JSONField(name = "rechargeBpTip")
    public String rechargeBpTip;                                                //充值相关的tips信息
    /**
     * The JSON key is products, and each entry becomes a RechargeDenominationInfo.
     */
    @JSONField(name = "products")
    public List<RechargeDenominationInfo> rechargeDenominationInfoList;  //充值面值列表
    @JSONField(name = "userDefine")
    public RechargeUserDefineInfo userDefine;                                   //用户自定义金额
    @JSONField(name = "protocol")
    public String protocol;                                                     //充值服务协议
    @JSONField(name = "instructionUrl")
    public String instructionUrl;                                               //充值服务说明网页
    @JSONField(name = "feeType")
    public String feeType;                                                      //货币type
}
