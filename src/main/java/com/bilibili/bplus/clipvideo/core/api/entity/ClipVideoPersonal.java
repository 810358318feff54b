/*
 * Maps a user and a ClipVideo list through fastjson; has_more is an int here, unlike the boolean
 * in the other paged classes.
 */
package com.bilibili.bplus.clipvideo.core.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ClipVideoPersonal {
    @JSONField(name = "user")
    public ClipUser mUser;
    @JSONField(name = "items")
    public List<ClipVideo> mVideoList;
    @JSONField(name = "has_more")
    public int mHasMore;
    @JSONField(name = "next_offset")
    public String mNextOffSet;
}
