/*
 * Maps the lucky-gift entrance JSON keys status, url, icon and text onto renamed fields. toString
 * quotes the three strings for logging.
 */
package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 幸运礼物入口信息
 */
@Keep
public class LuckGiftEntrance {
    /**
     * Keeps the raw int status from the JSON. Nothing here interprets its values.
     */
    @JSONField(name = "status")
    public int entranceStatus;
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "icon")
    public String iconUrl;
    @JSONField(name = "text")
    public String giftName;

    @Override
    public String toString() {
        return "LuckGiftEntrance{" +
                "entranceStatus=" + entranceStatus +
                ", url='" + url + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", giftName='" + giftName + '\'' +
                '}';
    }
}
