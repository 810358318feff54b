package com.bilibili.bplus.clipvideo.ui.draft.event;

/** A clip draft changed: the draft list reloads (posted on EventBus). */
public class EventUpdateDraft {
}
