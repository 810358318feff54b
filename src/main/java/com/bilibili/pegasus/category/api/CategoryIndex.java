package com.bilibili.pegasus.category.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** An operation card of a region's home: a title row and its contents (videos, topics, events). */
@Keep
public class CategoryIndex {
    @JSONField(name = "card_id")
    @Nullable
    public String cardId;
    @JSONField(name = "type")
    @Nullable
    public String type;
    @JSONField(name = "title")
    @Nullable
    public String title;
    @JSONField(name = "cover")
    @Nullable
    public String cover;
    @JSONField(name = "uri")
    @Nullable
    public String uri;
    @JSONField(name = "param")
    @Nullable
    public String param;
    @JSONField(name = "goto")
    @Nullable
    public String go;
    @JSONField(name = "date")
    public long date;
    @JSONField(name = "body")
    @Nullable
    public List<Content> contents;

    @Keep
    public static class Content {
        @JSONField(name = "title")
        @Nullable
        public String title;
        @JSONField(name = "cover")
        @Nullable
        public String cover;
        @JSONField(name = "uri")
        @Nullable
        public String uri;
        @JSONField(name = "param")
        @Nullable
        public String param;
        @JSONField(name = "goto")
        @Nullable
        public String go;
        @JSONField(name = "desc")
        @Nullable
        public String desc;
        @JSONField(name = "play")
        public int play;
        @JSONField(name = "danmaku")
        public int danmaku;
        @JSONField(name = "duration")
        public long duration;
        @JSONField(name = "rid")
        public int rid;
        @JSONField(name = "reid")
        public int reid;
        @JSONField(name = "rname")
        @Nullable
        public String rname;
        @JSONField(name = "ugc_pay")
        public int ugcPay;
        @JSONField(name = "status")
        public int status;
        @JSONField(name = "stime")
        @Nullable
        public String startTime;
        @JSONField(name = "etime")
        @Nullable
        public String endTime;
        /** Copied from the card when its contents are shown. */
        @JSONField(serialize = false, deserialize = false)
        @Nullable
        public String cardId;
        @JSONField(serialize = false, deserialize = false)
        @Nullable
        public String cardName;
    }

    /** A card's type (its "type"): which section shows it on a region's home. */
    public enum Type {
        VIDEO_CARD("video_card"), CARD("card"), DAILY("daily"), RANK("rank"), ACTIVITY_NEW("activity_new"),
        SPECIAL_CARD("special_card"), TAG_CARD("tag_card"), TOPIC_NEW("topic_new"), UNKNOWN("");

        public final String value;

        Type(String value) {
            this.value = value;
        }

        /** The type of that value; UNKNOWN for any other (no section shows it). */
        public static Type find(@Nullable String value) {
            for (Type type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    /** What a content's "goto" opens. */
    public enum GoAction {
        WEB("web"), AV("av"), BANGUMI("bangumi"), SUBAREA("subarea"), UNSUPPORTED("");

        public final String value;

        GoAction(String value) {
            this.value = value;
        }

        /** The action of that goto; UNSUPPORTED (nothing opens) for any other. */
        public static GoAction find(@Nullable String value) {
            for (GoAction action : values()) {
                if (action.value.equals(value)) {
                    return action;
                }
            }
            return UNSUPPORTED;
        }
    }
}
