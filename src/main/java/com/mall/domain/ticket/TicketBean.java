/*
 * Describes one ticket inside an order, as parsed by fastjson. Many flags are strings rather than
 * numbers, so callers compare them as text. TicketLocalStore reads status and screenId when it
 * decides whether a screening still has tickets to show.
 */
package com.mall.domain.ticket;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 票信息
 */

@Keep
public class TicketBean {
    @JSONField(name = "order_id")
    public Long orderId;//订单号
    @JSONField(name = "id")
    public String id;//票id
    /**
     * TicketLocalStore.hasUnusedTicket treats a value of 0 as an unused ticket.
     */
    @JSONField(name = "status")
    public Integer status;//状态
    @JSONField(name = "status_v")
    public String statusDesc;//状态描述
    @JSONField(name = "mtime")
    public String statusTime;//状态更新时间
    @JSONField(name = "qr")
    public String qrCode;//二维码
    /**
     * Compare with SEND_CAN and SEND_CAN_NOT as strings, not as numbers.
     */
    @JSONField(name = "can_send")
    public String canSend;//能否领走 1:能 0:不能
    @JSONField(name = "seat")
    public String seat;//座位信息
    @JSONField(name = "name")
    public String name;//名字
    @JSONField(name = "desc")
    public String desc;//备注
    @JSONField(name = "sendtime")
    public String sendtime;//派送时间
    @JSONField(name = "type")
    public Integer source;//票来源
    @JSONField(name = "type_label")
    public String source_label;  // 票来源描述标示
    @JSONField(name = "ticket_type")
    public Integer type; // 票类型
    @JSONField(name = "redeem")
    public String redeem;


    /**
     * Has no JSONField annotation, so fastjson fills it only from a key named "screenId";
     * hasUnusedTicket passes it to removeSeen.
     */
    public Long screenId;
    public static final String SEND_CAN = "1";
    public static final String SEND_CAN_NOT = "0";
}
