/*
 * Maps a JSON response holding a user, a list of ClipVideoMain items, a has_more flag and a
 * next_offset string onto public fields through fastjson.
 */
package com.bilibili.bplus.clipvideo.core.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ClipVideoMainItem {
    @JSONField(name = "user")
    public ClipVideoMainUser mClipUser;
    @JSONField(name = "items")
    public List<ClipVideoMain> mVideoList;
    @JSONField(name = "has_more")
    public boolean mHasMore;
    @JSONField(name = "next_offset")
    public String mNextOffset;
}
