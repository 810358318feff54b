/*
 * Describes one recharge option parsed by fastjson. It holds a B-coin amount as a BigDecimal, a
 * display price, a product id, availability and default-selection flags, and three display
 * strings.
 */
package com.bilibili.lib.bilipay.domain.bean.recharge;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

@Keep
public class RechargeDenominationInfo {
    @JSONField(name = "bp")
    public BigDecimal bp;                        //b币
    @JSONField(name = "payShow")
    public String payShow;                       //展示价格
    @JSONField(name = "unavailable")
    public boolean unavailable;                  //是否可用
    @JSONField(name = "productId")
    public String productId;                     //商品id
    @JSONField(name = "defaultSelect")
    public boolean isDefaultSelected;            //是否默认选中

    /**
     * The JSON keys title1, title2 and title3 map onto descriptively named fields, so the Java
     * names differ from the wire names.
     */
    @JSONField(name = "title1")
    public String bCoinAmount;                   //b币数量
    @JSONField(name = "title2")
    public String bCoinSufix;                    //b币后缀的显示文案
    @JSONField(name = "title3")
    public String correspondMoney;               //参考金额
}
