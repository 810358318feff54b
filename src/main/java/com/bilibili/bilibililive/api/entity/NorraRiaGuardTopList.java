package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The room's guard list (LiveStreamApi.fetchGuardTopList). Its fields are the ones its readers use:
 * so far the guards' count (info.num).
 */
@Keep
public class NorraRiaGuardTopList {
    @JSONField(name = "info")
    public Info mInfo;

    @Keep
    public static class Info {
        @JSONField(name = "num")
        public int mNum;
    }
}
