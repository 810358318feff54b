package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A picture block of the home page that opens its link.
 */
@Keep
public class HomeBlockBean {
    @JSONField(name = "imageUrl")
    private String imageUrl;

    @JSONField(name = "jumpUrl")
    private String jumpUrl;

    @JSONField(name = "index")
    private int index;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
