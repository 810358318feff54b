package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One guard of the room's guard rank: who (id, name, face), the guard level (1 to 3) and whether
 * the guard is streaming now.
 */
@Keep
public class NorraRiaGuardRankItem {
    @JSONField(name = "uid")
    public long mUid;
    @JSONField(name = "username")
    public String mUserName;
    @JSONField(name = "face")
    public String mFace;
    @JSONField(name = "guard_level")
    public int mGuardLevel;
    @JSONField(name = "is_alive")
    public int mIsAlive;
}
