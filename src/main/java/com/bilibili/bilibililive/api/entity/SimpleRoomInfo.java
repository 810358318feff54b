package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The room that creating one answers (LiveStreamApi.createRoom): its id, as text. */
@Keep
public class SimpleRoomInfo {
    @JSONField(name = "room_id")
    public String room_id = "";
}
