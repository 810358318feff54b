package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasAvatar;
import com.bilibili.pegasus.api.model.HasDescButton;

import java.util.List;

/**
 * A three-picture card (three_pic_v1): the desc tag, the author's title and subtitle (desc1, desc2),
 * the avatar, the title's left texts, the cover's right text and its tag colour, the pictures, the
 * official icon, the title's reason tag and the cover badge; descButton is what the desc tag opens.
 */
@Keep
public class ThreePicV1Item extends BasicIndexItem implements HasAvatar, HasDescButton {
    @JSONField(name = "desc_tag")
    @Nullable
    public Tag descTag;
    @JSONField(name = "desc_1")
    @Nullable
    public String desc1;
    @JSONField(name = "desc_2")
    @Nullable
    public String desc2;
    @JSONField(name = "avatar")
    @Nullable
    public Avatar avatar;
    @JSONField(name = "title_left_text_1")
    @Nullable
    public String titleLeftText1;
    @JSONField(name = "title_left_text_2")
    @Nullable
    public String titleLeftText2;
    @JSONField(name = "cover_right_text")
    @Nullable
    public String coverRightText;
    @JSONField(name = "cover_right_background_color")
    @Nullable
    public String coverRightBackgroundColor;
    @JSONField(name = "covers")
    @Nullable
    public List<String> covers;
    @JSONField(name = "official_icon")
    public int officialIcon;
    @JSONField(name = "top_rcmd_reason_style")
    @Nullable
    public Tag topRcmdReasonStyle;
    @JSONField(name = "cover_badge")
    @Nullable
    public String coverBadge;
    @JSONField(name = "desc_button")
    @Nullable
    public DescButton descButton;

    @Nullable
    @Override
    public Avatar getAvatar() {
        return avatar;
    }

    @Nullable
    @Override
    public DescButton getDescButton() {
        return descButton;
    }
}
