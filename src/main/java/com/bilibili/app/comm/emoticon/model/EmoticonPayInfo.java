package com.bilibili.app.comm.emoticon.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** What the pay layer of a paid package shows: its price, a description and the suit it belongs to. */
@Keep
public class EmoticonPayInfo {
    @JSONField(name = "desc")
    public String desc;

    @JSONField(name = "price")
    public String price;

    @JSONField(name = "jump_desc")
    public String jumpDesc;

    @JSONField(name = "url")
    public String url;

    /** The item that an order buys. */
    @JSONField(name = "suit_item_id")
    public String suitItemId;
}
