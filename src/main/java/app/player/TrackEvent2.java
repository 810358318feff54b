/*
 * Immutable description of a track event with urgency, type, code, name, parameters and count;
 * InternalMonitor builds one for each internal report it dispatches.
 */
package app.player;

import android.support.annotation.NonNull;

import java.util.Map;

public final class TrackEvent2 {

    public final boolean urgent;
    public final int count;
    public final int type;

    @NonNull
    public final String code;

    @NonNull
    public final String name;

    @NonNull
    public final Map<String, String> params;

    public TrackEvent2(boolean urgent, int type, @NonNull String name,
                       @NonNull Map<String, String> params, int count) {
        // The shorter constructor fills in the fixed code 001538; pass a code explicitly to use
        // another.
        this(urgent, type, "001538", name, params, count);
    }

    public TrackEvent2(boolean urgent, int type, @NonNull String code,
                       @NonNull String name,
                       @NonNull Map<String, String> params,
                       int count) {
        this.urgent = urgent;
        this.type = type;
        this.code = code;
        this.name = name;
        this.params = params;
        this.count = count;
    }
}
