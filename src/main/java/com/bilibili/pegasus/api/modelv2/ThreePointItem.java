package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.adcommon.basic.model.DislikeReason;

import java.util.List;

/**
 * One entry of a card's three-point menu: its type (dislike, like, feedback, why_content,
 * watch_later), its texts and icons, the dislike reasons it offers and the link it opens.
 */
@Keep
public class ThreePointItem {
    @JSONField(name = "type")
    @Nullable
    public String type;

    @JSONField(name = "id")
    public int id;

    @JSONField(name = "default_id")
    public int defaultId;

    @JSONField(name = "title")
    @Nullable
    public String title;

    @JSONField(name = "subtitle")
    @Nullable
    public String subtitle;

    @JSONField(name = "selected_title")
    @Nullable
    public String selectedTitle;

    @JSONField(name = "icon")
    @Nullable
    public String icon;

    @JSONField(name = "selected_icon")
    @Nullable
    public String selectedIcon;

    /** 1 when the entry is in its selected state (a like given), else 0. */
    @JSONField(name = "selected")
    public int selected;

    @JSONField(name = "url")
    @Nullable
    public String url;

    @JSONField(name = "reasons")
    @Nullable
    public List<DislikeReason> reasons;
}
