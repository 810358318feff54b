/*
 * Holds a fastjson-parsed room mute broadcast: the muted user's id and name plus an operator type
 * code, kept by @Keep.
 */
package com.bilibili.bililive.videoliveplayer.danmaku.models;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class NorraRiaRoomBlockBroadcast {

    /**
     * 被禁言用户的用户id
     */
    @JSONField(name = "uid")
    public long uid;
    /**
     * 被禁言用户的用户名
     */
    @JSONField(name = "uname")
    public String name;
    /**
     * 操作者类型
     */
    @JSONField(name = "operator")
    public int operator;
}
