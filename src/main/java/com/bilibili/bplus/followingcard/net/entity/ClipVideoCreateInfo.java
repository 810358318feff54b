/*
 * Holds the video id and pre-upload URL returned when a clip video is created, read from video_id
 * and preupload_url.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep()
public class ClipVideoCreateInfo {

    @JSONField(name = "video_id")
    public long videoId;
    @Nullable
    @JSONField(name = "preupload_url")
    public String mPreuploadUrl;
}
