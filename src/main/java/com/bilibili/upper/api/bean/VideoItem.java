/*
 * Describes one video as fastjson binds it from JSON, with nested owner, rights, cooperation,
 * stats and audit entries. The class extends DropDownMenuItem. Every nested type implements
 * Serializable like the outer class, which Java serialization of the whole object needs because
 * they are held as fields. The class holds data only: no method transforms the values.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.upper.widget.commentdropdownmenu.DropDownMenuItem;

import java.io.Serializable;
import java.util.List;

@Keep
public class VideoItem extends DropDownMenuItem implements Serializable {

    /**
     * All three constants have the value 1, so they cannot be combined as distinct bits.
     */
    public static final int FLAG_OWNER = 1;
    public static final int FLAG_UGC_PAY_ENABLE = 1;
    public static final int FLAG_UGC_UNION_ENABLE = 1;


    @JSONField(name = "aid")
    public long aid;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "tname")
    public String tname;
    /**
     * ugcpay arrives as an int, while most other numeric keys here are longs.
     */
    @JSONField(name = "ugcpay")
    public int ugcPay;
    @JSONField(name = "state")
    public long state;
    @JSONField(name = "state_desc")
    public String stateDesc;
    @JSONField(name = "reject")
    public String reject;
    @JSONField(name = "mission_id")
    public long mission_id;
    @JSONField(name = "state_panel")
    public int statePanel;

    @JSONField(name = "attribute")
    public String attribute;

    @JSONField(name = "pubdate")
    public long pubdate;

    @JSONField(name = "dtime")
    public long dtime;

    @JSONField(name = "pic")
    public String pic;

    /**
     * tags is read as a string array and is null when the key is absent.
     */
    @JSONField(name = "tags")
    public String[] tags;

    /**
     * Each element is a VideoAudit built from one object in the video_audit array.
     */
    @JSONField(name = "video_audit")
    public List<VideoAudit> videoAudit;

    @Keep
    public static class VideoAudit implements Serializable {
        @JSONField(name = "eptitle")
        public String eptitle;
        @JSONField(name = "index_order")
        public String indexOrder;
        @JSONField(name = "reason")
        public String reason;
    }

    @JSONField(name = "duration")
    public long duration;
    @JSONField(name = "tid")
    public String tid;
    @JSONField(name = "parent_tname")
    public String parentTname;
    @JSONField(name = "copyright")
    public String copyright;
    @JSONField(name = "rights")
    public Rights rights;
    /**
     * The JSON key attrs fills cooperate, so the field name does not match its key.
     */
    @JSONField(name = "attrs")
    public Cooperate cooperate;
    @JSONField(name = "desc")
    public String desc;

    @JSONField(name = "stat")
    public Stat stat;

    /**
     * The owner key fills mOwner.
     */
    @JSONField(name = "owner")
    public Owner mOwner;

    @Keep
    public static class Owner implements Serializable {

        @JSONField(name = "mid")
        public long mid;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "face")
        public String face;


    }

    /**
     * Each right is a long rather than a boolean, so any value the server sends is kept as is.
     */
    @Keep
    public static class Rights implements Serializable {
        @JSONField(name = "bp")
        public long bp;
        @JSONField(name = "elec")
        public long elec;
        @JSONField(name = "download")
        public long download;
        @JSONField(name = "movie")
        public long movie;
        @JSONField(name = "pay")
        public long pay;
        @JSONField(name = "hd5")
        public long hd5;
    }

    /**
     * is_coop and is_owner are longs and are read into isCooperate and isOwner.
     */
    @Keep
    public static class Cooperate implements Serializable {
        @JSONField(name = "is_coop")
        public long isCooperate;
        @JSONField(name = "is_owner")
        public long isOwner;
    }

    /**
     * The counters are all longs and default to 0 when a key is missing.
     */
    @Keep
    public static class Stat implements Serializable {

        @JSONField(name = "danmaku")
        public long danmaku;
        @JSONField(name = "coin")
        public long coin;
        @JSONField(name = "reply")
        public long reply;
        @JSONField(name = "now_rank")
        public long nowRank;
        @JSONField(name = "view")
        public long view;
        @JSONField(name = "share")
        public long share;
        @JSONField(name = "favorite")
        public long favorite;
        @JSONField(name = "like")
        public long like;
        @JSONField(name = "his_rank")
        public long hisRank;

    }
}
