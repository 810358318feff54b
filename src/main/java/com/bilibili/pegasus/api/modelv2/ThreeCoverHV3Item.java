package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasAvatar;

import java.util.List;

/** An article-like card with one or three covers, two top texts and its author (three_cover_h_v3). */
@Keep
public class ThreeCoverHV3Item extends BasicIndexItem implements HasAvatar {
    @JSONField(name = "cover_top_text_1")
    @Nullable
    public String coverTopText1;
    @JSONField(name = "cover_top_text_2")
    @Nullable
    public String coverTopText2;
    @JSONField(name = "desc")
    @Nullable
    public String desc;
    @JSONField(name = "covers")
    @Nullable
    public List<String> covers;
    @JSONField(name = "official_icon")
    public int officialIcon;
    @JSONField(name = "avatar")
    @Nullable
    public Avatar avatar;

    @Nullable
    @Override
    public Avatar getAvatar() {
        return avatar;
    }
}
