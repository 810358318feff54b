/*
 * Immutable track event request holding an urgency flag, event id, string fields and a priority,
 * all set once by the constructor; the fields map is stored by reference.
 */
package app.player;

import android.support.annotation.NonNull;

import java.util.Map;

public final class SimpleTrackEvent {

    public final boolean urgent;

    @NonNull
    public final String eventId;

    @NonNull
    public final Map<String, String> fields;

    public final int priority;

    public SimpleTrackEvent(boolean urgent, @NonNull String eventId,
                            @NonNull Map<String, String> fields, int priority) {
        this.urgent = urgent;
        this.eventId = eventId;
        this.fields = fields;
        this.priority = priority;
    }
}
