package app.player;

import android.util.Log;

import java.util.Collections;
import java.util.Map;

/**
 * Reports the app's analytics events (clicks, exposures, shows, custom events) by id with their
 * extras. The analytics service is not part of this build: events are written to the log.
 */
public final class EventReporter2 {
    private static final String TAG = "EventReporter2";

    private EventReporter2() {
    }

    public static void report(boolean force, String eventId) {
        report(force, eventId, Collections.<String, String>emptyMap());
    }

    public static void report(boolean force, String eventId, Map<String, String> extras) {
        Log.d(TAG, (force ? "now " : "") + eventId + " " + extras);
    }

    public static void reportClick(boolean force, String eventId) {
        report(force, eventId);
    }

    public static void reportClick(boolean force, String eventId, Map<String, String> extras) {
        report(force, eventId, extras);
    }

    public static void reportExposure(boolean force, String eventId) {
        report(force, eventId);
    }

    public static void reportExposure(boolean force, String eventId, Map<String, String> extras) {
        report(force, eventId, extras);
    }

    public static void reportShow(boolean force, String eventId) {
        report(force, eventId);
    }

    public static void reportShow(boolean force, String eventId, Map<String, String> extras) {
        report(force, eventId, extras);
    }

    public static void reportCustom(boolean force, String eventId, Map<String, String> extras) {
        report(force, eventId, extras);
    }

    public static void reportEvent(boolean force, String eventId, Map<String, String> extras) {
        report(force, eventId, extras);
    }
}
