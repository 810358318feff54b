package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Meishe video SDK (com.meicam.sdk), the native timeline and renderer engine that
 * the video editor drives. There is no native engine here: the timeline, its tracks, clips, effects
 * and captions are kept as plain objects so that the editor's own code runs; nothing is decoded,
 * rendered or encoded. This base holds the attachments that the editor hangs on an engine object.
 */
public class NvsObject {
    private final Map<String, Object> attachments = new HashMap<>();

    public void setAttachment(String key, Object value) {
        attachments.put(key, value);
    }

    public Object getAttachment(String key) {
        return attachments.get(key);
    }
}
