package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A guard (governor 1, commander 2, captain 3) lottery of a room: its id to join, its status (1
 * open), the seconds left until it draws and who bought the guard. The view model turns mTime into
 * the absolute mEndSystemTime.
 */
@Keep
public class NorraRiaGuardLottery {
    @JSONField(name = "id")
    public int mId;
    @JSONField(name = "status")
    public int mStatus;
    @JSONField(name = "privilege_type")
    public int mPrivilege;
    @JSONField(name = "time")
    public long mTime;
    @JSONField(name = "sender")
    public Sender mSender = new Sender();
    @JSONField(deserialize = false, serialize = false)
    public long mEndSystemTime;

    @Keep
    public static class Sender {
        @JSONField(name = "uid")
        public long mUid;
        @JSONField(name = "uname")
        public String mUname;
        @JSONField(name = "face")
        public String mFace;
    }

    @Override
    public String toString() {
        return "NorraRiaGuardLottery{id=" + mId + ", status=" + mStatus + ", privilege=" + mPrivilege + ", time=" + mTime + "}";
    }
}
