/*
 * Immutable value object for one page view: event id, page name, type, timestamp, status, start
 * and end times, custom extras and an urgency flag, all fixed by the constructor.
 */
package app.player;

import android.support.annotation.NonNull;

import java.util.Map;

public final class PageViewEventData {

    public final boolean urgent;

    @NonNull
    public final String eventId;

    @NonNull
    public final String pageName;

    public final long timestamp;

    /**
     * Page view type.
     */
    public final int type;

    /**
     * Custom parameters.
     */
    @NonNull
    public final Map<String, String> extras;

    public final int status;

    public final long startTime;
    public final long endTime;

    public PageViewEventData(boolean urgent, @NonNull String eventId, @NonNull String pageName,
                             int type, long timestamp, @NonNull Map<String, String> extras,
                             int status, long startTime, long endTime) {
        this.urgent = urgent;
        this.eventId = eventId;
        this.pageName = pageName;
        this.type = type;
        this.timestamp = timestamp;
        // The extras map is kept by reference, not copied, so its contents can still change
        // through the caller's reference.
        this.extras = extras;
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
