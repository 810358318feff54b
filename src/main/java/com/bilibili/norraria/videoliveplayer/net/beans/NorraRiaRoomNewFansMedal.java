package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/** A fan medal the viewer has just gained (a room broadcast). */
@Keep
public class NorraRiaRoomNewFansMedal {
    @JSONField(name = "medal_name")
    public String mMedalName;

    /** A medal is shown only when it names itself. */
    public static boolean checkTheKeyIsNotEmpty(NorraRiaRoomNewFansMedal medal) {
        return medal != null && !TextUtils.isEmpty(medal.mMedalName);
    }
}
