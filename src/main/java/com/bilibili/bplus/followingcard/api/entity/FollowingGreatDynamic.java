/*
 * Fastjson model for a list of cards. timeStayNoRead starts at 60*60*2 = 7200 seconds and keeps
 * that value when the JSON omits stay_second_before_read.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class FollowingGreatDynamic {
    /**
     * 未读前最多保留的秒数，默认两小时
     */
    @JSONField(name = "stay_second_before_read")
    public int timeStayNoRead = 60 * 60 * 2; // by default

    @Nullable
    public List<FollowingCard> cards;
}
