/*
 * Holds one media stream entry (id, primary URL, backup URLs, bandwidth, codec id, size and
 * digest) and moves it between JSON and an Android Parcel. fromJson accepts both snake_case and
 * camelCase names for the URL fields, while toJson writes only snake_case, so a JSON round trip
 * settles on one key style. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.bilibili.lib.media.resource;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashMediaIndex implements Parcelable, JsonConvertible {

    private int id;

    private String baseUrl;
    /**
     * Stays null when the JSON carries no backup array or an empty one; after fromJson a non-null
     * list holds only non-empty strings.
     */
    private List<String> backupUrls;

    private int bandwidth;
    private int codecId;

    private long size;

    private String md5;

    public int getId() {
        return id;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public List<String> getBackupUrls() {
        return backupUrls;
    }

    public void setBackupUrls(List<String> backupUrls) {
        this.backupUrls = backupUrls;
    }

    public int getBandwidth() {
        return bandwidth;
    }

    public int getCodecId() {
        return codecId;
    }

    public long getSize() {
        return size;
    }

    @NonNull
    public String getMd5() {
        // A null digest is reported as "" to honour @NonNull, but the field itself can stay null
        // and toJson writes the raw field.
        return md5 == null ? "" : md5;
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {

        id = json.optInt("id");

        // optString yields "" for a missing key, so the isEmpty check falls back to the camelCase
        // key; if both are absent baseUrl ends up "" rather than null.
        baseUrl = json.optString("base_url");
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = json.optString("baseUrl");
        }

        // The camelCase array is tried only when the snake_case key is absent or not an array; an
        // empty snake_case array is non-null and blocks the fallback.
        JSONArray backupUrlList = json.optJSONArray("backup_url");
        if (backupUrlList == null) {
            backupUrlList = json.optJSONArray("backupUrl");
        }
        int backupUrlSize = backupUrlList == null ? 0 : backupUrlList.length();
        // For a zero-length array the field is left as it was, which is null on a fresh instance.
        if (backupUrlSize > 0) {
            backupUrls = new ArrayList<>();
            for (int i = 0; i < backupUrlSize; i++) {
                String backupUrl = backupUrlList.optString(i);
                // Empty entries are dropped, so ["", ""] yields an empty, non-null list.
                if (TextUtils.isEmpty(backupUrl)) {
                    continue;
                }
                backupUrls.add(backupUrl);
            }
        }

        bandwidth = json.optInt("bandwidth");
        // "codecid" has no underscore, and toJson writes the same key.
        codecId = json.optInt("codecid");

        size = json.optLong("size");

        md5 = json.optString("md5");

    }

    @Override
    public JSONObject toJson() throws JSONException {

        JSONObject result = new JSONObject();

        result.put("id", id);

        result.put("base_url", baseUrl);
        // A list holding only empty strings still writes an empty "backup_url" array.
        if (backupUrls != null && !backupUrls.isEmpty()) {
            JSONArray backupUrlArray = new JSONArray();
            for (String url : backupUrls) {
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                backupUrlArray.put(url);
            }
            result.put("backup_url", backupUrlArray);
        }

        result.put("bandwidth", bandwidth);
        result.put("codecid", codecId);

        result.put("size", size);

        result.put("md5", md5);

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that the Parcel constructor reads back.
        dest.writeInt(this.id);
        dest.writeString(this.baseUrl);
        dest.writeStringList(this.backupUrls);
        dest.writeInt(this.bandwidth);
        dest.writeInt(this.codecId);
        dest.writeLong(this.size);
        dest.writeString(this.md5);
    }

    public DashMediaIndex() {

    }

    protected DashMediaIndex(Parcel in) {
        this.id = in.readInt();
        this.baseUrl = in.readString();
        // createStringArrayList returns null when writeStringList was given a null list, so a
        // missing backup list survives the trip as null.
        this.backupUrls = in.createStringArrayList();
        this.bandwidth = in.readInt();
        this.codecId = in.readInt();
        this.size = in.readLong();
        this.md5 = in.readString();
    }

    public static final Creator<DashMediaIndex> CREATOR = new Creator<DashMediaIndex>() {
        @Override
        public DashMediaIndex createFromParcel(Parcel source) {
            return new DashMediaIndex(source);
        }

        @Override
        public DashMediaIndex[] newArray(int size) {
            return new DashMediaIndex[size];
        }
    };
}
