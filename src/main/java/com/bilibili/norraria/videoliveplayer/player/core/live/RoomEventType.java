/*
 * Carries a room event's type and image value, read by fastjson from JSON keys event_type and
 * event_img.
 */
package com.bilibili.norraria.videoliveplayer.player.core.live;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class RoomEventType {
    @JSONField(name = "event_type")
    public String mEventType;
    @JSONField(name = "event_img")
    public String mEventImg;
}
