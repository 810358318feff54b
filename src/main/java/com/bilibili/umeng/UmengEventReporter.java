package com.bilibili.umeng;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * Stand-in for the analytics SDK's event reporting (no analytics service is rebuilt here): each
 * event, with its label or attributes, is written to the app log as an event line.
 */
public final class UmengEventReporter {
    private static final String TAG = "UmengEvent";

    private UmengEventReporter() {
    }

    public static void reportEvent(Context context, String eventId) {
        reportEventWithAttributes(context, eventId, Collections.<String, String>emptyMap());
    }

    public static void reportEvent(Context context, String eventId, String label) {
        reportEventWithLabel(context, eventId, label);
    }

    public static void reportEventWithLabel(Context context, String eventId, String label) {
        BLog.event(TAG, eventId + " label=" + label);
    }

    public static void reportEventWithAttribute(Context context, String eventId, String key, String value) {
        reportEventWithAttributes(context, eventId, Collections.singletonMap(key, value));
    }

    public static void reportEventWithAttributes(Context context, String eventId, Map<String, String> attributes) {
        BLog.event(TAG, attributes == null || attributes.isEmpty() ? eventId : eventId + " " + attributes);
    }
}
