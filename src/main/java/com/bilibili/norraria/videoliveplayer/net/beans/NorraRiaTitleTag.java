package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A tag beside a live title in the title library (LiveTitleTagHelper colours it by its name). */
@Keep
public class NorraRiaTitleTag {
    @JSONField(name = "name")
    public String mName;
    @JSONField(name = "class")
    public String mClassX;
}
