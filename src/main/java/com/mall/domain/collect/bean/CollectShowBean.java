/*
 * Favorited show entry from the collect list response. It maps snake_case JSON keys onto camelCase
 * fields, and each field falls back to null, zero or false when its key is absent.
 */
package com.mall.domain.collect.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
@SuppressWarnings("unused")
public class CollectShowBean {
    public String id = null;
    @JSONField(name = "name")
    public String name = null;
    @JSONField(name = "cover")
    public String cover = null;
    @JSONField(name = "city_name")
    public String cityName = null;
    @JSONField(name = "venue_name")
    public String venueName = null;
    /**
     * Show and sale start and end times are raw longs as sent in the JSON, and no conversion
     * happens here.
     */
    @JSONField(name = "start_time")
    public long startTime = 0L;
    @JSONField(name = "end_time")
    public long endTime = 0L;
    @JSONField(name = "sale_start")
    public long startSale = 0L;
    @JSONField(name = "sale_end")
    public long endSale = 0L;
    public String addr = null;
    @JSONField(name = "is_promo")
    public boolean isPromo = false;
    @JSONField(name = "pick_seat")
    public boolean pickSeat = false;
    @JSONField(name = "frontLabel")
    public String frontLabel = null;
    @JSONField(name = "sale_flag")
    public String saleFlag = null;
    /**
     * Numeric sale state; CollectShowSaleFlagNumEnum.getShowSaleEnum turns it into a named state,
     * or null for an unknown code.
     */
    @JSONField(name = "sale_flag_number")
    public int saleFlagNumber = 0;

    @JSONField(name = "price_low")
    public double priceLow = 0;
    @JSONField(name = "price_high")
    public double priceHigh = 0;

    /**
     * The JSON key bulletin holds one notice object, not a list.
     */
    @JSONField(name = "bulletin")
    public CollectShowNoticeBean noticeList = null;
    @JSONField(name = "guest_list")
    public CollectShowGuestBean guestList = null;

    public String link = null;
    @JSONField(name = "share_link")
    public String shareLink = null;

    /**
     * 已经购票
     */
    @JSONField(name = "has_bought")
    public boolean hasBought = false;
    /**
     * hide and status have no JSONField attribute, so they bind by their own names and default to
     * 0.
     */
    public int hide = 0;
    public int status = 0;

}
