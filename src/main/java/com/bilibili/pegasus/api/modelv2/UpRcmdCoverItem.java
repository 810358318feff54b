package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasDescButton;

/** The recommended-uploader card (up_rcmd_cover): avatar, level, three lines and a follow button. */
@Keep
public class UpRcmdCoverItem extends BasicIndexItem implements HasDescButton {
    @JSONField(name = "cover_type")
    public int coverType;
    @JSONField(name = "official_icon")
    public int officialIcon;
    @JSONField(name = "level")
    public int level;
    @JSONField(name = "desc_1")
    @Nullable
    public String desc1;
    @JSONField(name = "desc_2")
    @Nullable
    public String desc2;
    @JSONField(name = "desc_3")
    @Nullable
    public String desc3;
    @JSONField(name = "desc_button")
    @Nullable
    public DescButton descButton;

    @Nullable
    @Override
    public DescButton getDescButton() {
        return descButton;
    }
}
