/*
 * Holds an av id, a cid and three source strings and converts them to and from a JSONObject with
 * snake_case keys, to and from a Parcel, and into a shallow copy through clone. The Parcel writer
 * and reader keep the same field order.
 */
package com.bilibili.videodownloader.model.season;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.bilibili.videodownloader.utils.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class BangumiSource implements Parcelable, JsonModel, Cloneable {
    //av号
    public long avId;
    //视频cid
    public long cid;

    @Nullable
    public String sourceId;

    @Nullable
    public String website;

    @Nullable
    public String webvideoId;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        // Null input leaves the fields untouched. Otherwise a missing key becomes 0 or an empty
        // string, never null.
        if(json==null) return;

        avId = json.optLong("av_id");
        cid = json.optLong("cid");
        sourceId = json.optString("source_id");
        website = json.optString("website");
        webvideoId = json.optString("webvideo_id");

    }

    @Override
    public JSONObject toJson() throws JSONException {
        // put with a null value drops the key, so null strings are omitted here and come back as
        // empty strings after fromJson.
        return new JSONObject().put("av_id", avId)
                .put("cid", cid)
                .put("source_id",sourceId)
                .put("website",website)
                .put("webvideo_id", webvideoId);
    }

    /**
     * Object.clone copies the fields as they are and shares the String instances. clone delegates
     * here rather than the reverse, so there is no recursion.
     */
    public BangumiSource copy() throws CloneNotSupportedException {

        return (BangumiSource) super.clone();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: two longs, then sourceId, website and
        // webvideoId.
        dest.writeLong(this.avId);
        dest.writeLong(this.cid);
        dest.writeString(this.sourceId);
        dest.writeString(this.website);
        dest.writeString(this.webvideoId);
    }

    public BangumiSource() {
    }

    protected BangumiSource(Parcel in) {
        this.avId = in.readLong();
        this.cid = in.readLong();
        this.sourceId = in.readString();
        this.website = in.readString();
        this.webvideoId = in.readString();
    }

    public static final Parcelable.Creator<BangumiSource> CREATOR = new Parcelable.Creator<BangumiSource>() {
        @Override
        public BangumiSource createFromParcel(Parcel source) {
            return new BangumiSource(source);
        }

        @Override
        public BangumiSource[] newArray(int size) {
            return new BangumiSource[size];
        }
    };
}
