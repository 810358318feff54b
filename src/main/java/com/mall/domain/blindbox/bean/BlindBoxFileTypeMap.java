/*
 * Four resource strings (bgRes, handRes, cardRes, alertRes) held by
 * BlindBoxBannerBean.fileTypeMap. They are plain private fields with getters and setters and no
 * JSONField keys, and any of them is null until set.
 */
package com.mall.domain.blindbox.bean;

import android.support.annotation.Keep;

@Keep
public class BlindBoxFileTypeMap {

    private String bgRes;
    private String handRes;
    private String cardRes;
    private String alertRes;

    public String getBgRes() {
        return bgRes;
    }

    public void setBgRes(String bgRes) {
        this.bgRes = bgRes;
    }

    public String getHandRes() {
        return handRes;
    }

    public void setHandRes(String handRes) {
        this.handRes = handRes;
    }

    public String getCardRes() {
        return cardRes;
    }

    public void setCardRes(String cardRes) {
        this.cardRes = cardRes;
    }

    public String getAlertRes() {
        return alertRes;
    }

    public void setAlertRes(String alertRes) {
        this.alertRes = alertRes;
    }
}
