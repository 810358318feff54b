/*
 * Describes one playable media piece: its URL, length, byte size, checksum and auxiliary URLs. It
 * round-trips every field through JSON. The Parcel form carries url, duration, bytes, metaUrl,
 * aheadUrl, vheadUrl and md5, in an order that writeToParcel and the Parcel constructor share.
 */
package com.bilibili.lib.media.resource;

import android.os.Parcel;
import android.os.Parcelable;

import app.player.ResourceJsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Segment implements Parcelable, JsonConvertible {
    public String url;
    public int duration;
    public int bytes;

    public String md5;

    public String vheadUrl;
    public String aheadUrl;

    public String metaUrl;
    public LocalProxyInfo extraInfo;
    public ArrayList<String> backupUrls;

    public Segment() {
        // default constructor
    }

    /**
     * The convenience constructors chain down to the four-argument one, which sets duration and
     * bytes to 0 and metaUrl to null when they are not given.
     */
    public Segment(String url) {
        this(url, 0);
    }

    public Segment(String url, int duration) {
        this(url, duration, 0);
    }

    public Segment(String url, int duration, int bytes) {
        this(url, duration, bytes, null);
    }

    public Segment(String url, int duration, int bytes, String metaUrl) {
        this.url = url;
        this.duration = duration;
        this.bytes = bytes;
        this.metaUrl = metaUrl;
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        // optString returns an empty string, not null, for an absent key, so these fields read
        // back as "" when the JSON lacks them.
        url = json.optString("url");
        duration = json.optInt("duration");
        bytes = json.optInt("bytes");
        metaUrl = json.optString("meta_url");
        extraInfo = ResourceJsonUtils.fromJson(json.optJSONObject("extra_info"), LocalProxyInfo.class);
        vheadUrl = json.optString("vhead");
        aheadUrl = json.optString("ahead");
        md5 = json.optString("md5");

        // The list is created only when the first element arrives, so an empty array leaves
        // backupUrls untouched; on a reused instance the new entries are appended to the existing
        // list.
        if (json.has("backup_urls")) {
            JSONArray jsonArray = json.getJSONArray("backup_urls");
            for (int i = 0; i < jsonArray.length(); i++) {
                if (backupUrls == null) {
                    backupUrls = new ArrayList<>();
                }
                backupUrls.add(jsonArray.getString(i));
            }
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // JSONObject.put with a null value removes the key, so null string fields are left out of
        // the output.
        JSONObject jsonObject = new JSONObject()
                .put("url", url)
                .put("duration", duration)
                .put("bytes", bytes)
                .put("meta_url", metaUrl)
                .put("ahead", aheadUrl)
                .put("vhead", vheadUrl)
                .put("md5", md5)
                .put("extra_info", ResourceJsonUtils.toJson(extraInfo));

        // backup_urls is written only for a non-null list; an empty list gives an empty array, and
        // fromJson reads that back as null on a fresh instance.
        if (backupUrls != null) {
            JSONArray jsonArray = new JSONArray();
            for (String backupUrl : backupUrls) {
                jsonArray.put(backupUrl);
            }
            jsonObject.put("backup_urls", jsonArray);
        }

        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this field order in step with the Parcel constructor below.
        dest.writeString(this.url);
        dest.writeInt(this.duration);
        dest.writeInt(this.bytes);
        dest.writeString(this.metaUrl);
        dest.writeString(this.aheadUrl);
        dest.writeString(this.vheadUrl);
        dest.writeString(this.md5);
    }

    protected Segment(Parcel in) {
        this.url = in.readString();
        this.duration = in.readInt();
        this.bytes = in.readInt();
        this.metaUrl = in.readString();
        this.aheadUrl = in.readString();
        this.vheadUrl = in.readString();
        this.md5 = in.readString();
    }

    public static final Parcelable.Creator<Segment> CREATOR = new Parcelable.Creator<Segment>() {
        @Override
        public Segment createFromParcel(Parcel source) {
            return new Segment(source);
        }

        @Override
        public Segment[] newArray(int size) {
            return new Segment[size];
        }
    };

    /**
     * The extra_info object of a segment, holding a single local proxy type string.
     */
    public static class LocalProxyInfo implements JsonConvertible {
        public String proxyType;

        @Override
        public void fromJson(JSONObject json) throws JSONException {
            // Unlike the opt readers in Segment, getString throws JSONException when
            // local_proxy_type is missing.
            proxyType = json.getString("local_proxy_type");
        }

        @Override
        public JSONObject toJson() throws JSONException {
            return new JSONObject()
                    .put("local_proxy_type", proxyType);
        }
    }
}
