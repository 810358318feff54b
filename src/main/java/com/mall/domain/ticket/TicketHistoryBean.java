/*
 * Holds one history entry: an image URL, a title and a jump URL, listed under the "button" key.
 */
package com.mall.domain.ticket;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 票根数据
 */
@Keep
public class TicketHistoryBean {

    @JSONField(name = "imgUrl")
    public String imageUrl;
    @JSONField(name = "title")
    public String name;
    @JSONField(name = "jumpUrl")
    public String jumpUrl;
}
