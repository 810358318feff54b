/*
 * Maps a user JSON object through fastjson; unlike ClipUser, it keeps uid as a String, and is_vip
 * fills isVip directly.
 */
package com.bilibili.bplus.clipvideo.core.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ClipVideoMainUser {
    @JSONField(name = "uid")
    public String mUid;
    @JSONField(name = "head_url")
    public String mHeadUrl;
    @JSONField(name = "name")
    public String mName;
    @JSONField(name = "is_vip")
    public boolean isVip;
    @JSONField(name = "is_followed")
    public boolean isFollowed;

}
