/*
 * Pairs one screening with its tickets, as returned under "order" and "tickets". Two helpers build
 * comma-joined strings from the ticket list for click reporting.
 */
package com.mall.domain.ticket;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 一个订单信息
 */
@Keep
public class TicketScreenBean {
    @JSONField(name = "order")
    public ScreenBean screenBean;
    @JSONField(name = "tickets")
    public List<TicketBean> ticketBeans;

    // 点击上报用，以逗号拼接票号
    public String trackTicketIds() {
        // Joins ticket ids with commas and no trailing comma; for ids a, b and c the result is
        // "a,b,c". A null or empty list gives "", and a null id appears as "null".
        String trackIds = "";
        if (ticketBeans != null && ticketBeans.size() != 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ticketBeans.size(); i++) {
                if (i != ticketBeans.size() - 1) {
                    sb.append(ticketBeans.get(i).id).append(",");
                } else {
                    sb.append(ticketBeans.get(i).id);
                }
            }
            trackIds = sb.toString();
        }

        return trackIds;
    }

    // 点击上报用，以逗号拼接订单号
    public String trackTicketOrderIds() {
        // Same joining as trackTicketIds but over orderId, for example 11 and 12 give "11,12".
        String trackIds = "";
        if (ticketBeans != null && ticketBeans.size() != 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ticketBeans.size(); i++) {
                if (i != ticketBeans.size() - 1) {
                    sb.append(ticketBeans.get(i).orderId).append(",");
                } else {
                    sb.append(ticketBeans.get(i).orderId);
                }
            }
            trackIds = sb.toString();
        }

        return trackIds;
    }
}
