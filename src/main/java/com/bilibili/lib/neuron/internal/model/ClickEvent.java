/*
 * A click event that adds no fields to NeuronEvent, so it is built and parcelled exactly like the
 * base class. It can be created from a SimpleTrackEvent, from explicit values, or from a Parcel.
 */
package com.bilibili.lib.neuron.internal.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import app.player.SimpleTrackEvent;

import com.bilibili.lib.neuron.model.material.PublicHeader;

import java.util.Map;

/**
 * 点击事件.
 */
public final class ClickEvent extends NeuronEvent {
    /**
     * Event type 2 and category "001538" are fixed here, and the event's priority is passed as the
     * priority. The base constructor fills in the timestamp and the public header.
     */
    public ClickEvent(@NonNull SimpleTrackEvent event) {
        super(event.urgent, 2, "001538", event.eventId, event.fields, event.priority);
    }

    public ClickEvent(boolean realtime, @NonNull String category, @NonNull String eventName, @NonNull Map<String, String> extras,
                      long timestamp, int eventType, @NonNull PublicHeader header, int priority) {
        super(realtime, category, eventName, extras, timestamp, eventType, header, priority);
    }

    public static final Parcelable.Creator<ClickEvent> CREATOR = new Parcelable.Creator<ClickEvent>() {
        @Override
        public ClickEvent createFromParcel(Parcel parcel) {
            return new ClickEvent(parcel);
        }

        @Override
        public ClickEvent[] newArray(int size) {
            return new ClickEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing is appended after the base fields, so the Parcel constructor only has to call
        // super(in) to read them back in the same order.
        super.writeToParcel(dest, flags);
    }

    public ClickEvent(Parcel in) {
        super(in);
    }
}
