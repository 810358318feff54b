/*
 * Maps a JSON feed page onto public fields through fastjson: a has_more flag, items decoded as
 * ClipVideoItem, a next_offset string and an integer skip_feed value.
 */
package com.bilibili.bplus.clipvideo.core.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ClipVideoIndex {

    @JSONField(name = "has_more")
    public boolean mHasMore;

    @JSONField(name = "items")
    public List<ClipVideoItem> mVideoList;

    @JSONField(name = "next_offset")
    public String mNextOffset;
    @JSONField(name = "skip_feed")
    public int skipFeed;

}
