package com.bilibili.relation.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A user in a relation list (the black list): who, shown name, face and when the relation was set (seconds). */
@Keep
public class Attention {
    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "uname")
    public String uname;
    @JSONField(name = "face")
    public String face;
    @JSONField(name = "mtime")
    public long mtime;
    @JSONField(name = "attribute")
    public int attribute;
}
