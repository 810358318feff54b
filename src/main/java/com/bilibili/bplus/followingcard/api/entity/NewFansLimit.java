/*
 * Fastjson model holding one show flag, parsed from the JSON key show.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class NewFansLimit {
    @JSONField(name = "show")
    public boolean show;

}
