package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The room's anchor (see LiveApiClient). */
@Keep
public class NorraRiaAnchorInfo {
    @JSONField(name = "base_info")
    public BaseInfo baseInfo;

    @JSONField(name = "relation_info")
    public RelationInfo relationInfo;

    @JSONField(name = "live_info")
    public LiveInfo liveInfo;

    @Keep
    public static class BaseInfo {
        @JSONField(name = "uname")
        public String uName;

        @JSONField(name = "face")
        public String face;

        @JSONField(name = "official_info")
        public OfficialInfo officialInfo;
    }

    /** The anchor's verification: its role (-1 none) and what it says. */
    @Keep
    public static class OfficialInfo {
        @JSONField(name = "role")
        public int role = -1;

        @JSONField(name = "desc")
        public String desc;
    }

    /** The anchor's live level and its colour. */
    @Keep
    public static class LiveInfo {
        @JSONField(name = "level")
        public int level;

        @JSONField(name = "level_color")
        public int levelColor;
    }

    @Keep
    public static class RelationInfo {
        /** The anchor's follower count. */
        @JSONField(name = "attention")
        public long attention;
    }
}
