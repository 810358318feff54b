package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient). */
@Keep
public class NorraRiaRoomInit {
    /** 1 while the room is live. */
    @JSONField(name = "live_status")
    public int liveStatus;
    /** The anchor's uid. */
    @JSONField(name = "uid")
    public long mUid;
}
