package com.bilibili.biligame.api.bean.gamedetail;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.biligame.api.BiligameMyInfo;

/**
 * A game's official account: the account, its verification and whether the user follows it.
 * Fields written from their readers (the detail page's account row and the dynamics page).
 */
@Keep
public class GameOfficialAccount {
    public long mid;
    public String uname;
    public String face;
    @JSONField(name = "verify_info")
    public BiligameMyInfo.OfficialVerify verifyInfo;
    @JSONField(name = "is_followed")
    public boolean followed;
}
