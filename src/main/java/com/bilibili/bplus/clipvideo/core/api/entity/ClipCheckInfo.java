package com.bilibili.bplus.clipvideo.core.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ClipCheckInfo {
    @JSONField(name = "is_live")
    public boolean mIsLive;

    @Override
    public String toString() {
        // The printed label reads NorraRiaCheckInfo, not the class name, so logs show that prefix.
        return "NorraRiaCheckInfo{" +
                "mIsLive=" + mIsLive +
                '}';
    }
}
