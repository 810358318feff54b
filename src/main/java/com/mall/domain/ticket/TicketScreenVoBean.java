/*
 * Envelope for one screening's details under "vo", built on BaseModel.
 */
package com.mall.domain.ticket;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

// vo层数据
@Keep
public class TicketScreenVoBean extends BaseModel {
    @JSONField(name = "vo")
    public TicketScreenBean ticketScreenBean;
}
