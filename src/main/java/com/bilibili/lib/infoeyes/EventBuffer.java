/*
 * Collects events in a list for a batch builder; clear empties it. Subclasses supply the header,
 * per-event and summary formatting.
 */
package com.bilibili.lib.infoeyes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public abstract class EventBuffer implements EventBatchBuilder {
    protected List<InfoEyesEvent> events;

    public EventBuffer() {
        events = new ArrayList<>();
    }

    @Override
    public void add(@Nullable InfoEyesEvent event) {
        // Null events are dropped here, so the list never holds null.
        if (event != null) {
            events.add(event);
        }
    }

    @Override
    public void clear() {
        events.clear();
    }

    @NonNull
    protected abstract CharSequence buildHeader();

    @NonNull
    protected abstract CharSequence formatEvent(@NonNull InfoEyesEvent event);

    @NonNull
    protected abstract CharSequence formatSummary(InfoEyesEvent event);
}
