package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient). */
@Keep
public class NorraRiaNewArea {
    /** A sub area: its name, and whether it is a hot one (shown with the hot mark). */
    public static class SubArea {
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "hot_status")
        public int hotStatus;

        public boolean isHot() {
            return hotStatus == 1;
        }
    }
}
