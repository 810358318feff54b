package com.bilibili.search.api.converge;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.lib.account.model.OfficialVerify;
import com.bilibili.search.api.BaseSearchItem;

/** An uploader row of a converge result: avatar, verification, fans and videos, and the viewer's follow. */
@Keep
public class ConvergeUpperItem extends BaseSearchItem {
    @Nullable
    @JSONField(name = "mid")
    public String mid;
    @Nullable
    @JSONField(name = "cover")
    public String cover;
    @Nullable
    @JSONField(name = "official_verify")
    public OfficialVerify officialVerify;
    @JSONField(name = "fans")
    public int fans;
    @JSONField(name = "archives")
    public int archives;
    /** 1 when the viewer follows the uploader. */
    @JSONField(name = "is_atten")
    public int isAttention;

    public boolean isAttention() {
        return isAttention == 1;
    }

    /** Flips the viewer's follow and returns the new state. */
    public boolean toggleAttention() {
        isAttention = isAttention() ? 0 : 1;
        return isAttention();
    }
}
