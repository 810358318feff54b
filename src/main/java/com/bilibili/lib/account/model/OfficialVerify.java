package com.bilibili.lib.account.model;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The official verification shown beside another user: type -1 none, 0 a person, 1 an organisation.
 */
public class OfficialVerify {
    @JSONField(name = "type")
    public int type = -1;
    @Nullable
    @JSONField(name = "desc")
    public String desc;

    @JSONField(serialize = false)
    public boolean isAuthority() {
        return type != -1;
    }
}
