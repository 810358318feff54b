package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A live API answer (see LiveApiClient). */
@Keep
public class NorraRiaV2 {
    @JSONField(name = "roomid")
    public long mRoomId;
    @JSONField(name = "title")
    public String mTitle;
    @JSONField(name = "cover")
    public String mCover;
    @JSONField(name = "uname")
    public String mUname;
    @JSONField(name = "area_v2_name")
    public String mArea;
    @JSONField(name = "online")
    public long mOnline;
    @JSONField(name = "broadcast_type")
    public int mBroadcasetType;
    @JSONField(name = "pendent_list")
    public List<NorraRiaPendentBean> pendentList;
    @JSONField(name = "hide_online")
    public boolean hideOnline;

    public String getCover() {
        return mCover;
    }

    public boolean shouldHideOnlineNumber() {
        return hideOnline;
    }
}
