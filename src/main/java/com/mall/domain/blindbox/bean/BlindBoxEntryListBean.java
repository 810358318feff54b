/*
 * One entry item of the blind box page: image URL, night image URL, jump URL, title and numeric
 * button type, each bound to its same-named JSON key.
 */
package com.mall.domain.blindbox.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BlindBoxEntryListBean {

    /**
     * Fields are public and also have getters and setters, so callers may read them either way;
     * both paths reach the same field.
     */
    @JSONField(name = "imgUrl")
    public String imgUrl;
    @JSONField(name = "jumpUrl")
    public String jumpUrl;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "buttonType")
    public int buttonType;
    @JSONField(name = "nightImgUrl")
    public String nightImgUrl;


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

    public String getNightImgUrl() {
        return nightImgUrl;
    }

    public void setNightImgUrl(String nightImgUrl) {
        this.nightImgUrl = nightImgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getButtonType() {
        return buttonType;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }
}
