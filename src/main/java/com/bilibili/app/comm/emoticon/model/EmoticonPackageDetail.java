package com.bilibili.app.comm.emoticon.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A package with its emotes. */
@Keep
public class EmoticonPackageDetail extends EmoticonPackage {
    @JSONField(name = "emote")
    public List<Emote> emotes;
}
