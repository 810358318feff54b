package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/** An episode in a season's horizontal list: an Episode with its own title. */
@Keep
public class EpisodeNew extends Episode {
    @Nullable
    @JSONField(name = "title")
    public String title;
}
