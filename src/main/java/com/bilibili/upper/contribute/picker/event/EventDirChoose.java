package com.bilibili.upper.contribute.picker.event;

/** A choice in the picker's folder list (EventBus4): type 0, the list's header, closes the list. */
public class EventDirChoose {
    public final int type;

    public EventDirChoose(int type) {
        this.type = type;
    }
}
