/*
 * Maps a JSON response with empty_follow, has_more, items and next_offset keys onto public fields
 * through fastjson, decoding each item as a ClipVideoItem.
 */
package com.bilibili.bplus.clipvideo.core.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ClipAttentionVideos {
    @JSONField(name = "empty_follow")
    public boolean mEmptyFollow;
    @JSONField(name = "has_more")
    public boolean mHasMore;
    @JSONField(name = "items")
    public List<ClipVideoItem> mVideoList;
    @JSONField(name = "next_offset")
    public String mNextOffset;
}
