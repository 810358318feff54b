package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.norraria.blps.liveplayer.apis.beans.LivePlayerInfo;

import java.util.ArrayList;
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
    @JSONField(name = "area_v2_id")
    public long mAreaId;
    @JSONField(name = "area_v2_parent_id")
    public long mParentAreaId;
    @JSONField(name = "area_v2_parent_name")
    public String mParentAreaName;
    @JSONField(name = "play_url")
    public String mPlayUrl;
    @JSONField(name = "current_quality")
    public int mCurrentQuality;
    @JSONField(name = "accept_quality_v2")
    public List<String> mAcceptQualityV2;
    @JSONField(name = "current_qn")
    public int mCurrentQN;
    @JSONField(name = "quality_description")
    public ArrayList<LivePlayerInfo.QualityDescription> mQualityDescription;
    @JSONField(name = "online")
    public long mOnline;
    @JSONField(name = "broadcast_type")
    public int mBroadcasetType;
    @JSONField(name = "pendent_list")
    public List<NorraRiaPendentBean> pendentList;
    @JSONField(name = "hide_online")
    public boolean hideOnline;
    @JSONField(name = "pk_id")
    public long pkId;
    @JSONField(name = "auto_play_url")
    public String autoPlayUrl;
    /** The card's preview: 0 reset, 1 hidden; not part of the answer. */
    @JSONField(serialize = false, deserialize = false)
    public int playState;
    @JSONField(name = "session_id")
    public String sessionId;
    @JSONField(name = "click_callback")
    public String clickCallback;
    @JSONField(name = "show_callback")
    public String showCallback;
    /** Set once the card's show has been reported; not part of the answer. */
    @JSONField(serialize = false, deserialize = false)
    public boolean mHasReported;
    /** The card's place in the area list that shows it; not part of the answer. */
    @JSONField(serialize = false, deserialize = false)
    public int mIndex;

    public String getCover() {
        return mCover;
    }

    public boolean shouldHideOnlineNumber() {
        return hideOnline;
    }
}
