package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasAvatar;
import com.bilibili.pegasus.api.model.HasDescButton;

import java.util.List;

/**
 * A three-picture card (three_pic_v1). Its holder reads the fields by these short names: a the desc
 * tag, b/c the author's title and subtitle, d the avatar, e/f the title's left texts, g/h the cover's
 * right text and its tag colour, i the pictures, j the official icon, k the title's reason tag, l the
 * cover badge; descButton is what the desc tag opens.
 */
@Keep
public class ThreePicV1Item extends BasicIndexItem implements HasAvatar, HasDescButton {
    @JSONField(name = "desc_tag")
    @Nullable
    public Tag a;
    @JSONField(name = "desc_1")
    @Nullable
    public String b;
    @JSONField(name = "desc_2")
    @Nullable
    public String c;
    @JSONField(name = "avatar")
    @Nullable
    public Avatar d;
    @JSONField(name = "title_left_text_1")
    @Nullable
    public String e;
    @JSONField(name = "title_left_text_2")
    @Nullable
    public String f;
    @JSONField(name = "cover_right_text")
    @Nullable
    public String g;
    @JSONField(name = "cover_right_background_color")
    @Nullable
    public String h;
    @JSONField(name = "covers")
    @Nullable
    public List<String> i;
    @JSONField(name = "official_icon")
    public int j;
    @JSONField(name = "top_rcmd_reason_style")
    @Nullable
    public Tag k;
    @JSONField(name = "cover_badge")
    @Nullable
    public String l;
    @JSONField(name = "desc_button")
    @Nullable
    public DescButton descButton;

    @Nullable
    @Override
    public Avatar getAvatar() {
        return d;
    }

    @Nullable
    @Override
    public DescButton getDescButton() {
        return descButton;
    }
}
