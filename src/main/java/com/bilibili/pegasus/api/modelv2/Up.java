package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/** The uploader that a card shows: name, avatar, official mark, description and follow button. */
@Keep
public class Up {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "name")
    @Nullable
    public String name;
    @JSONField(name = "avatar")
    @Nullable
    public Avatar avatar;
    @JSONField(name = "official_icon")
    public int officialIcon;
    @JSONField(name = "desc")
    @Nullable
    public String desc;
    @JSONField(name = "cooperation")
    @Nullable
    public String cooperation;
    @JSONField(name = "desc_button")
    public DescButton descButton;
}
