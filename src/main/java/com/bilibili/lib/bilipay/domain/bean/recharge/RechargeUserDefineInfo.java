/*
 * Describes the recharge panel's free-amount option, parsed by fastjson. It holds whether the
 * option starts selected, its price text, a BigDecimal rate linking money to B-coin, a product id,
 * and the default and maximum B-coin as ints.
 */
package com.bilibili.lib.bilipay.domain.bean.recharge;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

@Keep
public class RechargeUserDefineInfo {

    @JSONField(name = "defaultSelect")
    public boolean defaultSelect;                     //是否默认选中
    @JSONField(name = "payShow")
    public String payShow;                            //展示价格
    @JSONField(name = "rate")
    public BigDecimal rate;                           //充值金额与b币的关系
    @JSONField(name = "userDefineProductId")
    public String userDefineProductId;                //商品id
    @JSONField(name = "defaultBp")
    public int defaultBp;                             //默认b币
    @JSONField(name = "maxUserDefineBp")
    public int maxUserDefineBp;                       //最大b币
}
