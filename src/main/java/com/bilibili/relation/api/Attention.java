package com.bilibili.relation.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.lib.account.model.OfficialVerify;
import com.bilibili.lib.account.model.VipExtraUserInfo;

/**
 * A user in a relation list (the black list, the followings, the fans) or the relation with one user:
 * who, shown name, face, when the relation was set (seconds), and the user's verification and VIP.
 */
@Keep
public class Attention {
    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "uname")
    public String uname;
    @JSONField(name = "face")
    public String face;
    @JSONField(name = "mtime")
    public long mtime;
    @JSONField(name = "attribute")
    public int attribute;
    /** 1 when the account follows this user specially. */
    @JSONField(name = "special")
    public int special;
    @JSONField(name = "official_verify")
    public OfficialVerify official_verify;
    @JSONField(name = "vip")
    public VipExtraUserInfo vip;

    public boolean isSpecialAttention() {
        return special == 1;
    }
}
