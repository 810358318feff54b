/*
 * A page-view event that adds the page name, page index, enter and leave times and a stay duration
 * to NeuronEvent. Unlike the base identity fields, these can all be changed later through setters.
 * They are parcelled after the base fields, in the same order in which the Parcel constructor
 * reads them.
 */
package com.bilibili.lib.neuron.internal.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import app.player.PageViewEventData;

import com.bilibili.lib.neuron.model.material.PublicHeader;

import java.util.Map;

public final class PageViewEvent extends NeuronEvent {
    @NonNull
    private String pageName;
    private int pageIndex;
    private long startTime;
    private long leaveTime;
    private long duration;  // 页面停留时长

    /**
     * Event type 1 and category "001538" are fixed here. The data's status is used as the priority
     * and its type as the page index. Duration is endTime minus startTime: start 1000 and end 4500
     * give 3500. An end time earlier than the start gives a negative duration.
     */
    public PageViewEvent(@NonNull PageViewEventData eventData) {
        super(eventData.urgent, 1, "001538", eventData.eventId, eventData.extras, eventData.status);
        pageName = eventData.pageName;
        pageIndex = eventData.type;
        startTime = eventData.startTime;
        leaveTime = eventData.endTime;
        duration = eventData.endTime - eventData.startTime;
    }

    /**
     * With this constructor the page fields keep their Java defaults: pageName is null and the
     * numbers are 0 until the setters are called.
     */
    public PageViewEvent(boolean realtime, @NonNull String category, @NonNull String eventName, @NonNull Map<String, String> extras,
                         long timestamp, int eventType, @NonNull PublicHeader header, int priority) {
        super(realtime, category, eventName, extras, timestamp, eventType, header, priority);

    }

    public static final Parcelable.Creator<PageViewEvent> CREATOR = new Parcelable.Creator<PageViewEvent>() {
        @Override
        public PageViewEvent createFromParcel(Parcel parcel) {
            return new PageViewEvent(parcel);
        }

        @Override
        public PageViewEvent[] newArray(int size) {
            return new PageViewEvent[size];
        }
    };

    @NonNull
    public String getPageName() {
        return pageName;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * The enter time is kept in the startTime field.
     */
    public long getEnterTime() {
        return startTime;
    }

    public long getLeaveTime() {
        return leaveTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setPageName(@NonNull String pageName) {
        this.pageName = pageName;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setEnterTime(long enterTime) {
        this.startTime = enterTime;
    }

    /**
     * Setting the leave time does not recompute the duration. setDuration has to be called
     * separately, and both return this so the calls can be chained.
     */
    public PageViewEvent setLeaveTime(long leaveTime) {
        this.leaveTime = leaveTime;
        return this;
    }

    public PageViewEvent setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The page fields follow the base fields in this order: name, index, start, leave,
        // duration. PageViewEvent(Parcel) must read them in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(pageName);
        dest.writeInt(pageIndex);
        dest.writeLong(startTime);
        dest.writeLong(leaveTime);
        dest.writeLong(duration);
    }

    public PageViewEvent(Parcel in) {
        super(in);
        pageName = in.readString();
        pageIndex = in.readInt();
        startTime = in.readLong();
        leaveTime = in.readLong();
        duration = in.readLong();
    }
}
