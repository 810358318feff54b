package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A category entry of the home page: name, icon and link.
 */
@Keep
public class HomeCategoryBean {
    @JSONField(name = "name")
    private String name;

    @JSONField(name = "imageUrl")
    private String imageUrl;

    @JSONField(name = "jumpUrl")
    private String jumpUrl;

    @JSONField(name = "index")
    private int index;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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
