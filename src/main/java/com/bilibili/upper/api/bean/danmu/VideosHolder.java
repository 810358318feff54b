package com.bilibili.upper.api.bean.danmu;

import com.bilibili.upper.api.bean.VideoDetail;

/** A part picked in the danmaku filter (EventBus4); null for all parts. */
public class VideosHolder {
    public final VideoDetail.Videos videos;

    public VideosHolder(VideoDetail.Videos videos) {
        this.videos = videos;
    }
}
