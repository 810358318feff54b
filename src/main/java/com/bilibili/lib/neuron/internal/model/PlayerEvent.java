/*
 * A playback event that adds video identity, playback settings, buffering, seek and error counts,
 * and frame size to NeuronEvent. The fields are public and mutable. They are parcelled after the
 * base fields in a mixed order of strings and ints, which the Parcel constructor mirrors read for
 * read.
 */
package com.bilibili.lib.neuron.internal.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import app.player.PlayerEventData;

import com.bilibili.lib.neuron.model.material.PublicHeader;

import java.util.Map;

/**
 * 播放器事件.
 */
public class PlayerEvent extends NeuronEvent {
    /**
     * The player fields are public and not final, so callers can read or set them directly after
     * construction.
     */
    public String videoId;
    public String partId;
    public String playMode;
    public String resolution;
    public String codec;
    public String cdn;
    public int progress;
    public int duration;
    public int bufferCount;
    public int bufferTime;
    public int seekCount;
    public int errorCode;
    public int dropFrames;
    public int width;
    public int height;
    public String errorMessage;
    public String network;
    public String device;


    /**
     * This explicit constructor leaves every player field at its default: null for the strings and
     * 0 for the ints.
     */
    public PlayerEvent(boolean realtime, String category, String eventName, Map<String, String> extras, long timestamp,
                       int eventType, PublicHeader header, int priority) {
        super(realtime, category, eventName, extras, timestamp, eventType, header, priority);
    }

    public PlayerEvent(@NonNull PlayerEventData eventData) {
        // Event type 9 and category "001538" are fixed here. Every player field is then copied
        // from the data object one by one.
        super(eventData.urgent, 9, "001538", eventData.eventId, eventData.extras, eventData.priority);
        videoId = eventData.videoId;
        partId = eventData.partId;
        progress = eventData.progress;
        duration = eventData.duration;
        playMode = eventData.playMode;
        resolution = eventData.resolution;
        codec = eventData.codec;
        cdn = eventData.cdn;
        bufferCount = eventData.bufferCount;
        bufferTime = eventData.bufferTime;
        seekCount = eventData.seekCount;
        errorCode = eventData.errorCode;
        dropFrames = eventData.dropFrames;
        errorMessage = eventData.errorMessage;
        network = eventData.network;
        device = eventData.device;
        width = eventData.width;
        height = eventData.height;
    }

    public static final Parcelable.Creator<PlayerEvent> CREATOR = new Parcelable.Creator<PlayerEvent>() {
        @Override
        public PlayerEvent createFromParcel(Parcel parcel) {
            return new PlayerEvent(parcel);
        }

        @Override
        public PlayerEvent[] newArray(int size) {
            return new PlayerEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is videoId, partId, progress, duration, then the strings playMode to cdn.
        // Next come the ints bufferCount to dropFrames, then errorMessage, network and device, and
        // finally width and height. Each read must match both position and type, or every later
        // field is read wrongly.
        super.writeToParcel(dest, flags);
        dest.writeString(videoId);
        dest.writeString(partId);
        dest.writeInt(progress);
        dest.writeInt(duration);
        dest.writeString(playMode);
        dest.writeString(resolution);
        dest.writeString(codec);
        dest.writeString(cdn);
        dest.writeInt(bufferCount);
        dest.writeInt(bufferTime);
        dest.writeInt(seekCount);
        dest.writeInt(errorCode);
        dest.writeInt(dropFrames);
        dest.writeString(errorMessage);
        dest.writeString(network);
        dest.writeString(device);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    /**
     * This must stay in step with writeToParcel: super(in) first consumes the base fields, and
     * then each player field is read in the same sequence.
     */
    public PlayerEvent(Parcel in) {
        super(in);
        videoId = in.readString();
        partId = in.readString();
        progress = in.readInt();
        duration = in.readInt();
        playMode = in.readString();
        resolution = in.readString();
        codec = in.readString();
        cdn = in.readString();
        bufferCount = in.readInt();
        bufferTime = in.readInt();
        seekCount = in.readInt();
        errorCode = in.readInt();
        dropFrames = in.readInt();
        errorMessage = in.readString();
        network = in.readString();
        device = in.readString();
        width = in.readInt();
        height = in.readInt();
    }
}
