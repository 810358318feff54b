/*
 * Maps a tag name, a has_more flag, a ClipVideoItem list and a next_offset string from JSON onto
 * public fields through fastjson.
 */
package com.bilibili.bplus.clipvideo.core.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ClipVideoTops {
    @JSONField(name = "tag")
    public String mTagName;
    @JSONField(name = "has_more")
    public boolean mHasMore;
    @JSONField(name = "items")
    public List<ClipVideoItem> mVideoList;
    @JSONField(name = "next_offset")
    public String mNextOffset;
}
