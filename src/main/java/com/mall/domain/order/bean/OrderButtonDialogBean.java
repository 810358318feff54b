/*
 * Fastjson bean with the message and the confirm and cancel texts of the dialog attached to an
 * order button.
 */
package com.mall.domain.order.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OrderButtonDialogBean {

    @JSONField(name = "confirm")
    public String confirm;
    @JSONField(name = "msg")
    public String msg;
    @JSONField(name = "cancel")
    public String cancel;
}
