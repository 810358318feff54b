package com.bilibili.bplus.clipvideo.ui.draft.event;

/** Asks the screens of a publish flow to close (posted on EventBus when the clip editor opens). */
public class EventFinishThis {
}
