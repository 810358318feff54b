/*
 * Single exposed item, a content id with string extras, that can be passed through Android
 * Parcels; EventProtoCodec stores the id as the type of an event list entry.
 */
package com.bilibili.lib.neuron.model.biz;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import app.player.ParcelMaps;

import java.util.HashMap;
import java.util.Map;

/**
 * 曝光事件内容，一般包含一个对象的唯一标识和数据
 */
public final class ExposureContent implements Parcelable {

    @NonNull private final String contentId;
    @NonNull private Map<String, String> extras;

    /**
     * Keeps the given map itself rather than a copy, so later changes made by the caller show
     * through getExtras.
     */
    public ExposureContent(@NonNull String id, @NonNull Map<String, String> extras) {
        this.contentId = id;
        this.extras = extras;
    }

    @NonNull public String getContentId() {
        return contentId;
    }

    @NonNull public Map<String, String> getExtras() {
        return extras;
    }

    /**
     * Reads in the same order writeToParcel writes, the id first and then the map, which
     * ParcelMaps fills into a new HashMap.
     */
    protected ExposureContent(Parcel in) {
        contentId = in.readString();
        extras = new HashMap<>();
        ParcelMaps.readMap(in, extras);
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentId);
        ParcelMaps.writeMap(dest, extras);
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ExposureContent> CREATOR = new Creator<ExposureContent>() {
        @Override public ExposureContent createFromParcel(Parcel in) {
            return new ExposureContent(in);
        }

        @Override public ExposureContent[] newArray(int size) {
            return new ExposureContent[size];
        }
    };
}
