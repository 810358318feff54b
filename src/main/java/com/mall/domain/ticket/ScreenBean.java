/*
 * Describes one show screening as parsed from the ticket API's "order" object. TicketLocalStore
 * reads its times and screenId to decide which screenings to surface. Most fields are boxed types,
 * so a key missing from the JSON leaves them null rather than zero.
 */
package com.mall.domain.ticket;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 一场演出信息
 */
@Keep
public class ScreenBean {
    @JSONField(name = "project_id")
    public Long id;
    @JSONField(name = "project_name")
    public String name;
    /**
     * beginTime and endTime are compared in seconds: TicketLocalStore divides the current
     * millisecond time by 1000 before checking it against them.
     */
    @JSONField(name = "start_time")
    public Long beginTime;
    @JSONField(name = "end_time")
    public Long endTime;
    @JSONField(name = "img")
    public String imageURL;
    @JSONField(name = "addr")
    public String address;
    @JSONField(name = "ticket_desc")
    public String desc;
    @JSONField(name = "map")
    public String mapUrl;
    @JSONField(name = "num")
    public Integer ticketNum;
    @JSONField(name = "first_key")
    public String ticketItemText;
    @JSONField(name = "sended_tickets_num")
    public Integer sendedNum;
    @JSONField(name = "valid_tickets_num")
    public Integer validNum;
    @JSONField(name = "screen_name")
    public String screenName;
    /**
     * TicketLocalStore.findScreenBean matches on this value, and its decimal text is the
     * preference key for the screening's seen flag.
     */
    @JSONField(name = "screen_id")
    public Long screenId;
    @JSONField(name = "venue_name")
    public String venueName;
    @JSONField(name = "ticket_type")
    public Integer ticketType;
    /**
     * Unlike the boxed fields, this primitive int becomes 0 when "activity_type" is absent.
     */
    @JSONField(name = "activity_type")
    public int projectType;
}
