package com.mall.domain.blindbox.bean;

import android.support.annotation.Keep;

/**
 * The blind box page's title line: its words, and an image that opens a link.
 */
@Keep
public class BlindBoxTitleBean {

    private String title;
    private String imgUrl;
    private String jumpUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
