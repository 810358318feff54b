package com.bilibili.upper.contribute.up.entity.preview;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/** A partition of the upload preview, with its sub-partitions; hidden ones have show false. */
@Keep
public class Type implements Serializable {
    public int id;
    public long parent;
    public String name;
    public String desc;
    public long count;
    public boolean show;
    @JSONField(name = "children")
    public List<TypeChild> typeChildren;
}
