package com.bilibili.bplus.following.event.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * A vote cast on the event's video list (the dynamic and its new like state), handed back to the
 * event topic page as the list's result. Ordered by dynamic id, as VoteDiffCallback searches them.
 */
public class EventVotedVideoBean implements Parcelable, Comparable<EventVotedVideoBean> {
    public long dynamicId;
    public int liked;

    public EventVotedVideoBean(long dynamicId, int liked) {
        this.dynamicId = dynamicId;
        this.liked = liked;
    }

    protected EventVotedVideoBean(Parcel in) {
        dynamicId = in.readLong();
        liked = in.readInt();
    }

    @Override
    public int compareTo(@NonNull EventVotedVideoBean other) {
        return Long.compare(dynamicId, other.dynamicId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(dynamicId);
        dest.writeInt(liked);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EventVotedVideoBean> CREATOR = new Creator<EventVotedVideoBean>() {
        @Override
        public EventVotedVideoBean createFromParcel(Parcel in) {
            return new EventVotedVideoBean(in);
        }

        @Override
        public EventVotedVideoBean[] newArray(int size) {
            return new EventVotedVideoBean[size];
        }
    };
}
