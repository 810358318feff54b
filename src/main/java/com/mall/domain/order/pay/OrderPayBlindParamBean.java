/*
 * Holds the text and target for the insufficient-balance popup: the message, the left and right
 * button labels, and the recharge target.
 */
package com.mall.domain.order.pay;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OrderPayBlindParamBean {
    /**
     * 弹层展示内容
     */
    @JSONField(name = "blindMsg")
    public String blindMsg;

    /**
     * 不再提示按钮
     */
    @JSONField(name = "buttonLeft")
    public String buttonLeft;

    /**
     * 留下来抽关按钮
     */
    @JSONField(name = "buttonRight")
    public String buttonRight;

    /**
     * 去充值按钮urlna
     */
    @JSONField(name = "chargeUrl")
    public String chargeUrl;
}
