package com.bilibili.norraria.videoliveplayer.net.beans.livecenter;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient.getUserSeeds2): whether the user's VIP rhythm danmaku is
 * on, and the user's VIP state (a year VIP may edit the rhythm list).
 */
@Keep
public class BiliLiveCenterUserSeeds {
    @JSONField(name = "is_open")
    public boolean mIsOpen;
    @JSONField(name = "vip")
    public Vip mVip;

    public static class Vip {
        @JSONField(name = "vip")
        public int vip;
        @JSONField(name = "svip")
        public int svip;

        public boolean isYearVip() {
            return svip == 1;
        }
    }
}
