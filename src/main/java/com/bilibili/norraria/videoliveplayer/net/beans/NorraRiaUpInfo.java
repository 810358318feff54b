package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient): the anchor's page in the room's anchor tab. */
@Keep
public class NorraRiaUpInfo {
    @JSONField(name = "info")
    public Info info;

    @JSONField(name = "exp")
    public Exp exp;

    @JSONField(name = "room_news")
    public RoomNews roomNews;

    @JSONField(name = "room_id")
    public long roomId;

    /** The avatar frame. */
    @JSONField(name = "pendant")
    public String pendant;

    @JSONField(name = "link_group_num")
    public int linkGroupNum;

    @JSONField(name = "glory_count")
    public int gloryCount;

    @JSONField(name = "medal_name")
    public String medalName;

    @Keep
    public static class Info {
        @JSONField(name = "face")
        public String face = "";

        @JSONField(name = "uname")
        public String uName = "";

        /** 0 unknown, 1 male, 2 female. */
        @JSONField(name = "gender")
        public int gender;

        @JSONField(name = "official_verify")
        public OfficialVerify officialVerify;
    }

    @Keep
    public static class OfficialVerify {
        @JSONField(name = "type")
        public int type = -1;

        @JSONField(name = "desc")
        public String desc = "";
    }

    @Keep
    public static class Exp {
        @JSONField(name = "master_level")
        public MasterLevel masterLevel;
    }

    @Keep
    public static class MasterLevel {
        @JSONField(name = "level")
        public int level;

        @JSONField(name = "color")
        public int color;
    }

    /** The anchor's announcement and when it was written. */
    @Keep
    public static class RoomNews {
        @JSONField(name = "content")
        public String content;

        @JSONField(name = "ctime_text")
        public String ctimeText;
    }
}
