package com.bilibili.opd.app.sentinel;

import java.util.Map;

/** One event as a monitor sends it: its name, how long the work took and its extras. */
public class RecordInfo {
    public final String mEvent;
    public final long mDuration;
    public final Map<String, String> mExtras;

    public RecordInfo(String event, long duration, Map<String, String> extras) {
        mEvent = event;
        mDuration = duration;
        mExtras = extras;
    }
}
