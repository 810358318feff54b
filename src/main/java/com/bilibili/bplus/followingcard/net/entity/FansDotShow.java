/*
 * Holds the single boolean read from the show key.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep()
public class FansDotShow {

    @JSONField(name = "show")
    public boolean show;
}
