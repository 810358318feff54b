/*
 * Immutable holder for an exposure report: an urgency flag, an event id, the exposed contents,
 * extra parameters and a count, all set once in the constructor.
 */
package app.player;

import android.support.annotation.NonNull;

import com.bilibili.lib.neuron.model.biz.ExposureContent;

import java.util.List;
import java.util.Map;

public final class ExposureEventData {

    public final boolean urgent;

    @NonNull
    public final String eventId;

    @NonNull
    public final List<ExposureContent> contents;

    @NonNull
    public final Map<String, String> params;

    public final int count;

    public ExposureEventData(boolean urgent, @NonNull String eventId,
                             @NonNull List<ExposureContent> contents,
                             @NonNull Map<String, String> params, int count) {
        this.urgent = urgent;
        this.eventId = eventId;
        // The list and map are stored by reference, so callers must not change them after
        // construction.
        this.contents = contents;
        this.params = params;
        this.count = count;
    }
}
