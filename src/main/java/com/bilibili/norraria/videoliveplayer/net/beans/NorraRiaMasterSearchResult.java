package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A live API answer (see LiveApiClient.searchMaster): the rooms that match a keyword (a page of
 * them with their total) and the anchors (masters) that match it.
 */
@Keep
public class NorraRiaMasterSearchResult {
    @JSONField(name = "live_room")
    public RoomResult liveRoom;
    @JSONField(name = "live_master")
    public MasterResult liveMaster;

    public static class RoomResult {
        @JSONField(name = "total")
        public int total;
        @JSONField(name = "items")
        public List<LiveRoomItem> items;
    }

    public static class MasterResult {
        @JSONField(name = "total")
        public int total;
        @JSONField(name = "items")
        public List<LiveMasterItem> items;
    }

    /** A room: its cover, title, anchor, area and state (live_status 0 preparing, 1 live, 2 round). */
    public static class LiveRoomItem {
        @JSONField(name = "roomid")
        public int roomId;
        @JSONField(name = "short_id")
        public int shortId;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "cover")
        public String cover;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "area_v2_name")
        public String areaName;
        @JSONField(name = "online")
        public long online;
        @JSONField(name = "live_status")
        public int liveStatus;
        @JSONField(name = "uri")
        public String uri;
    }

    /** An anchor: face, verification, level, fans, honours (glory) and the room it keeps. */
    public static class LiveMasterItem {
        @JSONField(name = "uid")
        public int mid;
        @JSONField(name = "roomid")
        public int roomId;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "uface")
        public String ucover;
        @JSONField(name = "verify_type")
        public int verifyType;
        @JSONField(name = "verify_desc")
        public String verifyDesc;
        @JSONField(name = "attentions")
        public long attentions;
        @JSONField(name = "is_atten")
        public int isAtten;
        @JSONField(name = "level")
        public int level;
        @JSONField(name = "level_color")
        public int levelColor;
        @JSONField(name = "glory_info")
        public GloryInfo gloryInfo;
        @JSONField(name = "cover")
        public String cover;
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "live_status")
        public int liveStatus;
        @JSONField(name = "area_v2_parent_name")
        public String parentAreaName;
        @JSONField(name = "area_v2_name")
        public String areaName;
        @JSONField(name = "online")
        public long onLine;
        @JSONField(name = "uri")
        public String uri;
    }

    public static class GloryInfo {
        @JSONField(name = "title")
        public String title;
        @JSONField(name = "total")
        public int total;
        @JSONField(name = "items")
        public List<GloryItem> items;
    }

    public static class GloryItem {
        @JSONField(name = "cover")
        public String cover;
    }
}
