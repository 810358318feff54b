/*
 * Top-level home data: a list of screenings with their tickets under "list", and history entries
 * under "button".
 */
package com.mall.domain.ticket;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class TicketScreenHomeBean {

    @JSONField(name = "list")
    public List<TicketScreenBean> ticketScreenBeans;
    @JSONField(name = "button")
    public List<TicketHistoryBean> historyBean;
}
