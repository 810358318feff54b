/*
 * Holds the integer read from copy_forbidden, the only setting this class maps.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep()
public class GrantSetting {

    @JSONField(name = "copy_forbidden")
    public int copyForbidden;
}
