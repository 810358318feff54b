package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * An anchor in a live list (search, attention): face, name, room and its state (live_status 1
 * live; 0 with round_status 1 a round play), area, fans and the room's tags; the list's push
 * switch for their start notice.
 */
@Keep
public class NorraRiaAnchor {
    @JSONField(name = "uid")
    public long mUid;
    @JSONField(name = "roomid")
    public int mRoomid;
    @JSONField(name = "uname")
    public String mName;
    @JSONField(name = "uface")
    public String mFace;
    @JSONField(name = "live_status")
    public int mLiveStatus;
    @JSONField(name = "round_status")
    public int mRoundStatus;
    @JSONField(name = "area_name")
    public String mAreaName;
    @JSONField(name = "area_v2_name")
    public String mAreaV2Name;
    @JSONField(name = "fans")
    public int mFansNum;
    @JSONField(name = "tags")
    public List<String> mRoomTags;
    /** Whether the anchor's start notice is pushed to the user (1 on). */
    @JSONField(name = "push_switch")
    public int mPushSwitch;
    /** Off while the list's main push switch is off. */
    @JSONField(serialize = false, deserialize = false)
    public boolean isPushSwitchEnable = true;

    public boolean isPushSwitchOpen() {
        return mPushSwitch == 1;
    }

    public void setPushSwitchState(boolean open) {
        mPushSwitch = open ? 1 : 0;
    }
}
