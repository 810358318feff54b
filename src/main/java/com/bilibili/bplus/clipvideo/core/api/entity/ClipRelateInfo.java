/*
 * Maps a related-video JSON object onto public fields through fastjson; the JSON key damaku_num,
 * spelled as it stands, fills mDanmakuNum, and cover arrives as a plain string.
 */
package com.bilibili.bplus.clipvideo.core.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ClipRelateInfo {
    @JSONField(name = "id")
    public long mVideoId;
    @JSONField(name = "title")
    public String mTitle;
    @JSONField(name = "tag")
    public String mTag;
    @JSONField(name = "duration")
    public int mDuration;
    @JSONField(name = "play_num")
    public long mPlayNum;
    @JSONField(name = "damaku_num")
    public long mDanmakuNum;
    @JSONField(name = "cover")
    public String mCover;
}
