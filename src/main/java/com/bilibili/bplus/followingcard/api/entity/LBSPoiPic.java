/*
 * Fastjson model of a place entry with picture lists, title, address, a poi string and a type,
 * each mapped by field name.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.List;

@Keep
public class LBSPoiPic {
    @Nullable
    public List<String> base_pic;
    @Nullable
    public List<String> cover;
    @Nullable
    public String title;
    @Nullable
    public String address;
    public String poi;
    public int type;
}
