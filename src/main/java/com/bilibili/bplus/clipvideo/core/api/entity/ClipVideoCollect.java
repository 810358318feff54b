package com.bilibili.bplus.clipvideo.core.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A small video in the viewer's collection (one row of ClipVideoCollectItem's page).
 */
@Keep
public class ClipVideoCollect {
    @JSONField(name = "id")
    public long mVideoId;
    @JSONField(name = "cover")
    public ClipCover mCover;
    /** In seconds. */
    @JSONField(name = "video_time")
    public int mDuration;
    @JSONField(name = "description")
    public String mDesc;
    @JSONField(name = "watched_num")
    public int mPlayNum;
    @JSONField(name = "damaku_num")
    public int mDanmuNum;
}
