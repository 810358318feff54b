/*
 * Envelope that carries the home data under the JSON key "vo".
 */
package com.mall.domain.ticket;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

// vo层数据
@Keep
public class TicketScreenHomeVoBean {

    @JSONField(name = "vo")
    public TicketScreenHomeBean ticketScreenHomeBean;
}
