/*
 * Holds one fan entry: profile strings, mid, mtime, attribute, and the vip and official_verify
 * details. isSpecialFans turns the special number into a boolean.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.bilibili.lib.account.model.OfficialVerify;
import com.bilibili.lib.account.model.VipExtraUserInfo;

@Keep()
public class Fans {
    public int attribute;
    @Nullable
    public String face;
    public long mid;
    public long mtime;
    public int special;
    @Nullable
    public String uname;
    @Nullable
    public String sign;
    @Nullable
    public VipExtraUserInfo vip;
    @Nullable
    public OfficialVerify official_verify;

    //是否特别关注
    public boolean isSpecialFans() {
        // Only the value 1 counts. 0 or any other number reads as not special.
        return special == 1;
    }
}
