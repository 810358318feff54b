/*
 * Holds a room block entry parsed from JSON: id, user name and block end time, all kept as
 * strings.
 */
package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class AddRoomBlack {
    @JSONField(name = "id")
    public String id;

    @JSONField(name = "uname")
    public String mUname;

    @JSONField(name = "block_end_time")
    public String mBlockEndTime;

    /**
     * Each value is quoted, so a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "AddRoomBlack{" +
                "id='" + id + '\'' +
                ", mUname='" + mUname + '\'' +
                ", mBlockEndTime='" + mBlockEndTime + '\'' +
                '}';
    }
}
