/*
 * The status of a live room as read from JSON: user name, long and short room ids, tag, live
 * state, start time and area. online, lock_till and hidden_till are kept as plain strings and are
 * not parsed.
 */
package com.bilibili.bplus.im.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class LiveRoomStatus {
    @JSONField(name = "uname")
    public String mUname;
    @JSONField(name = "room_id")
    public int mRoomId;
    @JSONField(name = "short_id")
    public int mShortId;
    @JSONField(name = "tag_name")
    public String mTagName;
    //0：未开播，1：直播中，2：轮播中
    @JSONField(name = "live_status")
    public int mLiveStatus;
    @JSONField(name = "live_time")
    public long mLiveTime;
    @JSONField(name = "area")
    public String mArea;
    @JSONField(name = "area_name")
    public String mAreaNmae;
    @JSONField(name = "online")
    public String mIsOnline;
    @JSONField(name = "lock_till")
    public String mLockTill;
    @JSONField(name = "hidden_till")
    public String mHiddenTill;
}
