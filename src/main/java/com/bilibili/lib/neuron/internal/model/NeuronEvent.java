/*
 * The base Parcelable event. It holds fixed identity fields (category, name, extras, timestamp,
 * header, priority, type) plus mutable delivery state (send time, receive time, state, session
 * id). It is built in one of three ways. The protected constructor stamps the current time and the
 * shared public header. The public constructor takes every value explicitly. The Parcel
 * constructor restores the event. Subclasses add their own fields to the end of writeToParcel and
 * read them after super(in), so the base field order is the wire layout for every event type.
 */
package com.bilibili.lib.neuron.internal.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.ConfigManager;
import app.player.ParcelMaps;
import app.player.TrackEvent2;

import com.bilibili.lib.neuron.model.material.PublicHeader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NeuronEvent implements Parcelable {
    /**
     * This is the only identity field that is not final, so it can be changed after the event is
     * built.
     */
    public boolean realtime;
    public final long timestamp; // 事件发生的客户端时间, 毫秒
    public final @NonNull String category;

    public final String eventName;
    public final @NonNull Map<String, String> extras;
    public final @NonNull PublicHeader header; // 相关公共头
    public final int priority; // 优先级

    /**
     * This starts as an empty string rather than null and changes only through setSessionId or
     * when read from a Parcel.
     */
    protected String sessionId = "";
    private long sendTime;
    private long receiveTime;
    private final int eventType;
    /**
     * The state starts at 0. The setter stores any int without checking it.
     */
    private int state = 0;

    /**
     * The caller's extras map is cleaned in place, not copied. The header comes from the
     * ConfigManager singleton, and the timestamp is the current wall-clock time in milliseconds.
     */
    protected NeuronEvent(boolean realtime, int eventType, @NonNull String sid, @NonNull String eventName,
                    @NonNull Map<String, String> extras, int priority) {
        this.realtime = realtime;
        this.eventType = eventType;
        category = sid;
        this.eventName = eventName;
        this.extras = removeNullEntries(extras);
        this.priority = priority;
        header = ConfigManager.getInstance().getPublicHeader();
        timestamp = System.currentTimeMillis();
    }

    public NeuronEvent(boolean realtime, @NonNull String category, @NonNull String eventName, @NonNull Map<String, String> extras,
                       long timestamp, int eventType, @NonNull PublicHeader header, int priority) {
        this.realtime = realtime;
        this.eventType = eventType;
        this.category = category;
        this.eventName = eventName;
        // This explicit constructor stores extras as given, without removing null entries, and
        // trusts the supplied timestamp and header.
        this.extras = extras;
        this.priority = priority;
        this.header = header;
        this.timestamp = timestamp;
    }

    public NeuronEvent(@NonNull TrackEvent2 event) {
        // The TrackEvent2 code becomes the category and its count becomes the priority, before
        // delegating to the protected constructor.
        this(event.urgent, event.type, event.code, event.name, event.params, event.count);
    }

    /**
     * This returns false when the category is null or empty, and true otherwise.
     */
    public boolean hasCategory() {
        return !TextUtils.isEmpty(category);
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * It returns this so a call can be chained right after construction.
     */
    public NeuronEvent setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
        return this;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public int getState() {
        return state;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getEventType() {
        return eventType;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Entries are removed through the iterator to avoid a ConcurrentModificationException. For
     * example, {a=1, b=null} becomes {a=1}. The same map instance is returned, so the map must
     * support removal.
     */
    private Map<String, String> removeNullEntries(@NonNull Map<String, String> added) {
        Iterator<Map.Entry<String, String>> it = added.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getKey() == null || entry.getValue() == null) {
                it.remove();
            }
        }
        return added;
    }

    public static final Parcelable.Creator<NeuronEvent> CREATOR = new Parcelable.Creator<NeuronEvent>() {
        @Override
        public NeuronEvent createFromParcel(Parcel parcel) {
            return new NeuronEvent(parcel);
        }

        @Override
        public NeuronEvent[] newArray(int size) {
            return new NeuronEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these fields back in exactly this order. receiveTime is not
        // written, so it is 0 after the event is read back.
        dest.writeLong(sendTime);
        dest.writeString(eventName);
        // The boolean is written as one byte, 1 or 0. On reading, any non-zero byte means true.
        dest.writeByte(realtime ? (byte) 1 : 0);
        dest.writeLong(timestamp);
        dest.writeString(category);
        ParcelMaps.writeMap(dest, extras);
        dest.writeParcelable(header, flags);
        dest.writeString(sessionId);
        dest.writeInt(state);
        dest.writeInt(eventType);
        dest.writeInt(priority);
    }

    public NeuronEvent(Parcel in) {
        sendTime = in.readLong();
        eventName = in.readString();
        realtime = in.readByte() != 0;
        timestamp = in.readLong();
        category = in.readString();
        // A new HashMap is filled by ParcelMaps.readMap, so extras read from a Parcel never share
        // the sender's map.
        extras = new HashMap<>();
        ParcelMaps.readMap(in, extras);
        // PublicHeader's class loader is passed so readParcelable can find its CREATOR.
        header = (PublicHeader) in.readParcelable(PublicHeader.class.getClassLoader());
        sessionId = in.readString();
        state = in.readInt();
        eventType = in.readInt();
        priority = in.readInt();
    }
}
