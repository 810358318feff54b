/*
 * Wraps one search word so it can be shown as a SearchPreTagLayout.Tag. getTagName returns the
 * word as read, which may be null.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import tv.danmaku.bili.widget.SearchPreTagLayout;

@Keep()
public class SearchRank implements SearchPreTagLayout.Tag {
    @Nullable
    @JSONField(name = "word")
    public String word;

    @Nullable
    @Override
    public String getTagName() {
        return word;
    }
}
