package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One item of a home feed IP card's banner: its picture, its id and where it leads.
 */
@Keep
public class HomeIpCardListBeean {
    @JSONField(name = "imgUrl")
    private String imgUrl;

    @JSONField(name = "itemsId")
    private long itemsId;

    @JSONField(name = "jumpUrl")
    private String jumpUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getItemsId() {
        return itemsId;
    }

    public void setItemsId(long itemsId) {
        this.itemsId = itemsId;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
