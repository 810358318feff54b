package com.bilibili.bplus.clipvideo.ui.detail.event;

/** A clip of the user's was deleted (posted on EventBus): the uploader's clip list drops it. */
public class DeleteClipVideoEvent {
    public final long mVideoId;

    public DeleteClipVideoEvent(long videoId) {
        mVideoId = videoId;
    }
}
