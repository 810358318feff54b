/*
 * Holds a live room's status as parsed by fastjson from the "live_status" key.
 */
package com.bilibili.norraria.blps.liveplayer.apis.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class LiveRoomStatus {

    @JSONField(name = "live_status")
    public int mLiveStatus;

}
