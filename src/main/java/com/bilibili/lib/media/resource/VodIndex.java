/*
 * Wraps the list of PlayIndex entries for a video. It moves that list through JSON as video_list
 * and through a Parcel as a typed list.
 */
package com.bilibili.lib.media.resource;

import android.os.Parcel;
import android.os.Parcelable;

import app.player.ResourceJsonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class VodIndex implements Parcelable, JsonConvertible {
    public ArrayList<PlayIndex> videoList = new ArrayList<>();

    public boolean isEmpty() {
        // The null check covers a list that fromJson or a parcel carrying a null list has
        // replaced; both count as empty.
        return videoList == null || videoList.isEmpty();
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        this.videoList = ResourceJsonUtils.fromJsonArray(
                json.optJSONArray("video_list"), PlayIndex.class);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("video_list", ResourceJsonUtils.toJsonArray(videoList));
    }

    public VodIndex() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList marks a null list, and createTypedArrayList in the constructor returns
        // null for it, so null survives the round trip.
        dest.writeTypedList(this.videoList);
    }

    protected VodIndex(Parcel in) {
        this.videoList = in.createTypedArrayList(PlayIndex.CREATOR);
    }

    public static final Parcelable.Creator<VodIndex> CREATOR = new Parcelable.Creator<VodIndex>() {
        @Override
        public VodIndex createFromParcel(Parcel source) {
            return new VodIndex(source);
        }

        @Override
        public VodIndex[] newArray(int size) {
            return new VodIndex[size];
        }
    };
}
