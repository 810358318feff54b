package com.bilibili.bplus.clipvideo.ui.detail.event;

/** A clip left the user's collection (posted on EventBus): the collection list drops it. */
public class CancelCollectionClipVideoEvent {
    public final long videoId;

    public CancelCollectionClipVideoEvent(long videoId) {
        this.videoId = videoId;
    }
}
