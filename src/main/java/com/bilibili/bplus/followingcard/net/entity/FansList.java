/*
 * Holds one page of fans: the total count, a version string read from re_version, and the list of
 * Fans entries. The list is null when the payload lacks it.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep()
public class FansList {
    @JSONField(name = "total")
    public int total;
    @JSONField(name = "re_version")
    @Nullable
    public String hashVersion;
    @Nullable
    public List<Fans> list;
}
