package com.bilibili.search.result.bangumi;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.search.api.EpisodeNew;

import java.util.List;

/** A page of a season's episodes, as the episode list asks for it. */
@Keep
public class EpisodesNewItem {
    @Nullable
    @JSONField(name = "items")
    public List<EpisodeNew> items;
}
