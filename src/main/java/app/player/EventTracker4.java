package app.player;

import android.support.annotation.NonNull;

import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * Page lifecycle events that the event reporter traces through its delegate: each goes to the app
 * log, with the page, its lifecycle step and its fields.
 */
public final class EventTracker4 {
    private EventTracker4() {
    }

    public static void trackEvent(@NonNull String pageUniqueName, int lifecycle, @NonNull Map<String, String> extras) {
        BLog.i("neuron.trace", pageUniqueName + " lifecycle=" + lifecycle + " " + extras);
    }
}
