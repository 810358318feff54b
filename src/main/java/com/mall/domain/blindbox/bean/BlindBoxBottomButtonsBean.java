/*
 * Describes one bottom button of the blind box page as fastjson parses it: a login requirement, a
 * numeric button type, day and night image URLs, a jump URL and a title. Fields are private with
 * plain getters and setters, and each JSON key matches its field name.
 */
package com.mall.domain.blindbox.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BlindBoxBottomButtonsBean {

    @JSONField(name = "needLogin")
    private boolean needLogin;
    @JSONField(name = "buttonType")
    private int buttonType;
    @JSONField(name = "imgUrl")
    private String imgUrl;
    @JSONField(name = "jumpUrl")
    private String jumpUrl;
    @JSONField(name = "title")
    private String title;
    /**
     * Stored apart from imgUrl; nothing here picks between the two images, so the caller chooses
     * which one to show.
     */
    @JSONField(name = "nightImgUrl")
    private String nightImgUrl;

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public int getButtonType() {
        return buttonType;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNightImgUrl() {
        return nightImgUrl;
    }

    public void setNightImgUrl(String nightImgUrl) {
        this.nightImgUrl = nightImgUrl;
    }
}
