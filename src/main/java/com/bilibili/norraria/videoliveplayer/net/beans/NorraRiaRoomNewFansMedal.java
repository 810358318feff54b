package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/** A fan medal the viewer has just gained (a room broadcast). */
@Keep
public class NorraRiaRoomNewFansMedal {
    @JSONField(name = "medal_name")
    public String mMedalName;
    /** The anchor whose medal it is. */
    @JSONField(name = "up_uid")
    public long mUpUid;
    /** 1: a medal of the room's board (shown in its own dialog). */
    @JSONField(name = "type")
    public int type;

    /** A medal is shown only when it names itself. */
    public static boolean checkTheKeyIsNotEmpty(NorraRiaRoomNewFansMedal medal) {
        return medal != null && !TextUtils.isEmpty(medal.mMedalName);
    }
}
