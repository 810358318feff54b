/*
 * Holds the single integer read from the count key.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep()
public class FansNewCont {

    @JSONField(name = "count")
    public int count;
}
