package com.bilibili.bplus.im.business.event;

/** Whether the IM is syncing its messages with the server now. */
public class FlagEvent {
    public final boolean enabled;

    private FlagEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public static FlagEvent of(boolean enabled) {
        return new FlagEvent(enabled);
    }
}
