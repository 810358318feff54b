package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/** A followed anchor who is live (NorraRiaAttention): the room's card and what plays it. */
@Keep
public class LiveAttention {
    @JSONField(name = "roomid")
    public long roomId;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "keyframe")
    public String keyFrame;
    @JSONField(name = "uid")
    public long uid;
    @JSONField(name = "uname")
    public String name;
    @JSONField(name = "face")
    public String face;
    @JSONField(name = "area_v2_name")
    public String areaName;
    @JSONField(name = "area_v2_id")
    public long areaId;
    @JSONField(name = "area_v2_parent_id")
    public long parentAreaId;
    @JSONField(name = "pk_id")
    public long pkId;
    @JSONField(name = "online")
    public long online;
    @JSONField(name = "official_verify")
    public int officalVerify = -1;
    @JSONField(name = "special_attention")
    public int specialAttention;
    @JSONField(name = "pendent_list")
    public List<NorraRiaPendentBean> pendentList = new ArrayList<>();
    @JSONField(name = "hide_online")
    public boolean hideOnline;
    @JSONField(name = "broadcast_type")
    public int broadcasetType;
    @JSONField(name = "play_url")
    public String playUrl;
    @JSONField(name = "auto_play_url")
    public String autoPlayUrl;
    @JSONField(name = "play_url_h265")
    public String playUrlH265;
    @JSONField(name = "current_quality")
    public int currentQuality;
    @JSONField(name = "accept_quality")
    public ArrayList<String> acceptuality;

    public boolean shouldHideOnlineNumber() {
        return hideOnline;
    }
}
