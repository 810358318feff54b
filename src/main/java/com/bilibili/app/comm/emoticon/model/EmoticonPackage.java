package com.bilibili.app.comm.emoticon.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** An emote package of the emoticon panel, as the package list gives it (without its emotes). */
@Keep
public class EmoticonPackage {
    @JSONField(name = "id")
    public String id;

    @JSONField(name = "text")
    public String name;

    @JSONField(name = "url")
    public String url;

    /** The shop item of a paid package. */
    @JSONField(name = "item_id")
    public String itemId;

    /** 2 a vip package, 3 a paid package, else a free one. */
    @JSONField(name = "type")
    public int type;

    /** When the package last changed: a cached detail with another mTime is stale. */
    @JSONField(name = "mtime")
    public long mTime;

    @JSONField(name = "meta")
    public Emote.EmoteMeta meta;

    @JSONField(name = "flags")
    public Flags flags;

    public boolean hasNoAccess() {
        return flags != null && flags.noAccess;
    }

    /** Whether the user may move the package in the panel's order. */
    public boolean isCanBeSorted() {
        return flags != null && flags.sortable;
    }

    public boolean isCanBeRemove() {
        return flags != null && flags.removable;
    }

    public boolean isCanBeAdd() {
        return flags != null && flags.addable;
    }

    /** The emotes' size: 1 small or 2 large; a missing meta or another value gives 1. */
    public int getSize() {
        return meta != null && (meta.size == 1 || meta.size == 2) ? meta.size : 1;
    }

    @Keep
    public static class Flags {
        /** Whether the user has the package in the panel. */
        @JSONField(name = "added")
        public boolean isAdded;

        @JSONField(name = "no_access")
        public boolean noAccess;

        @JSONField(name = "sortable")
        public boolean sortable;

        @JSONField(name = "removable")
        public boolean removable;

        @JSONField(name = "addable")
        public boolean addable;
    }
}
