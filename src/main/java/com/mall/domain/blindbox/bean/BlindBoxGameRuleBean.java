package com.mall.domain.blindbox.bean;

import android.support.annotation.Keep;

/**
 * The blind box game's rules: an image that opens the rules' page.
 */
@Keep
public class BlindBoxGameRuleBean {

    private String imgUrl;
    private String jumpUrl;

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
