package com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A red-dot icon of an activity banner in the room (part of the room's user info). */
@Keep
public class BannerRedNotice {
    @JSONField(name = "banner_id")
    public long bannerId;
    @JSONField(name = "icon")
    public String icon = "";
    @JSONField(name = "icon_enable")
    public int iconEnable;

    public boolean isIconEnable() {
        return iconEnable == 1;
    }
}
