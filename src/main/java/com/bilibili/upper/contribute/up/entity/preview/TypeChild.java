package com.bilibili.upper.contribute.up.entity.preview;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/** A sub-partition: where a manuscript is filed, with the notice its title shows and its copyright rule. */
@Keep
public class TypeChild implements Serializable {
    public int id;
    public long parent;
    public String name;
    public String desc;
    public long count;
    public boolean show;
    public String notice;
    public int copy_right;
    @JSONField(name = "intro_copy")
    public String introCopy;
    @JSONField(name = "intro_original")
    public String introOriginal;
}
