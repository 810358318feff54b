package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasAvatar;

/** The cover-left video row with its up's section and a hot-word entrance (small_cover_v5). */
@Keep
public class SmallCoverV5Item extends BasicIndexItem implements HasAvatar {
    @JSONField(name = "cover_gif")
    @Nullable
    public String coverGif;
    @JSONField(name = "cover_right_text_1")
    @Nullable
    public String coverRightText1;
    @JSONField(name = "right_desc_1")
    @Nullable
    public String rightDesc1;
    @JSONField(name = "right_desc_2")
    @Nullable
    public String rightDesc2;
    @JSONField(name = "rcmd_reason_style")
    public Tag tag;
    @JSONField(name = "up")
    public Up up;
    @JSONField(name = "hotword_entrance")
    public HotWordEntranceItem hotWordEntranceItem;

    /** The up's avatar: null whenever up is absent. */
    @Nullable
    @Override
    public Avatar getAvatar() {
        return up != null ? up.avatar : null;
    }
}
