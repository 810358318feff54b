package com.bilibili.app.comm.emoticon.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** One emote of a package: the name written in a message ("[name]") and its picture. */
@Keep
public class Emote {
    @JSONField(name = "id")
    public long id;

    @JSONField(name = "package_id")
    public long packageId;

    @JSONField(name = "text")
    public String name;

    @JSONField(name = "alias")
    public String alias;

    @JSONField(name = "url")
    public String url;

    /** 2 a VIP emote (only a VIP may use it), 5 an activity emote, 6 a limited-time one. */
    @JSONField(name = "type")
    public int type;

    @JSONField(name = "meta")
    public EmoteMeta meta;

    @JSONField(name = "flags")
    public Flags flags;

    public boolean hasNoAccess() {
        return flags != null && flags.noAccess;
    }

    /** The thumbnail size: 1 small or 2 large; a missing meta or another value gives 1. */
    public int getSize() {
        return meta != null && (meta.size == 1 || meta.size == 2) ? meta.size : 1;
    }

    @Keep
    public static class EmoteMeta {
        @JSONField(name = "size")
        public int size;
    }

    @Keep
    public static class Flags {
        @JSONField(name = "no_access")
        public boolean noAccess;
    }
}
