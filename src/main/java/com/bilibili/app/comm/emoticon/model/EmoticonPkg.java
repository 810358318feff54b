package com.bilibili.app.comm.emoticon.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A package of the reply emoticon list: its name and emoticons; a deleted one is still read. */
public class EmoticonPkg {
    @JSONField(name = "name")
    public String name;

    @JSONField(name = "emojis")
    public List<Emoticon> list;

    @JSONField(name = "deleted")
    public boolean deleted;

    /** A package with a name and at least one emoticon. */
    public boolean valid() {
        return !TextUtils.isEmpty(name) && list != null && !list.isEmpty();
    }

    public boolean isDeleted() {
        return deleted;
    }
}
