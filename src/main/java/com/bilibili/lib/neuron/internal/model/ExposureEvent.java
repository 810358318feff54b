/*
 * An exposure event that adds a list of ExposureContent to the base NeuronEvent fields. The list
 * is written to the Parcel after all base fields. The Parcel constructor reads the base fields
 * with super(in) and then reads the list, so the two orders must stay the same.
 */
package com.bilibili.lib.neuron.internal.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import app.player.ExposureEventData;

import com.bilibili.lib.neuron.model.biz.ExposureContent;
import com.bilibili.lib.neuron.model.material.PublicHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 曝光事件.
 */
public final class ExposureEvent extends NeuronEvent {
    private final @NonNull List<ExposureContent> contents;

    /**
     * Event type 3 and category "001538" are fixed here, and the data's count is passed in as the
     * priority.
     */
    public ExposureEvent(@NonNull ExposureEventData eventData) {
        super(eventData.urgent, 3, "001538", eventData.eventId, eventData.params,
                eventData.count);
        // The list is stored as the same reference, so later changes to eventData.contents show up
        // in this event.
        contents = eventData.contents;
    }

    public ExposureEvent(boolean realtime, @NonNull String category, @NonNull String eventName, @NonNull Map<String, String> extras,
                         long timestamp, int eventType, @NonNull PublicHeader header, @NonNull List<ExposureContent> contents, int priority) {
        super(realtime, category, eventName, extras, timestamp, eventType, header, priority);
        this.contents = contents;
    }

    public static final Parcelable.Creator<ExposureEvent> CREATOR = new Parcelable.Creator<ExposureEvent>() {
        @Override
        public ExposureEvent createFromParcel(Parcel parcel) {
            return new ExposureEvent(parcel);
        }

        @Override
        public ExposureEvent[] newArray(int size) {
            return new ExposureEvent[size];
        }
    };

    public @NonNull List<ExposureContent> getContents() {
        return contents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The list must come after the base fields because ExposureEvent(Parcel) reads it only
        // after super(in) has used up those fields.
        dest.writeList(contents);
    }

    public ExposureEvent(Parcel in) {
        super(in);
        // A new ArrayList is created first because readList appends into a list that already
        // exists, using ExposureContent's class loader.
        contents = new ArrayList<>();
        in.readList(contents, ExposureContent.class.getClassLoader());
    }
}
