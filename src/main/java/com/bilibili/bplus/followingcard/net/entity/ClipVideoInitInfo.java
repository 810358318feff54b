/*
 * Holds the reply to an upload initialisation. result is read from the key named OK, not result.
 * Alongside it are the upos_uri, auth, biz_id and endpoint strings, each null when absent.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep()
public class ClipVideoInitInfo {

    @JSONField(name = "OK")
    public int result;
    @Nullable
    @JSONField(name = "upos_uri")
    public String mUposUri;
    @Nullable
    @JSONField(name = "auth")
    public String mAuth;
    @Nullable
    @JSONField(name = "biz_id")
    public String mBizId;
    @Nullable
    @JSONField(name = "endpoint")
    public String mEndPoint;
}
