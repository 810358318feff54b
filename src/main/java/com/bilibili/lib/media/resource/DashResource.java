/*
 * Holds a video and an audio list of DashMediaIndex entries and converts them to and from JSON and
 * a Parcel, and one way into a Bundle. toBundle sorts entries into three groups (audio, H.264
 * video, H.265 video), and buildBundleFiltered flattens each group into sub-bundles keyed by the
 * entry id as a string, plus an int array of the kept ids in list order. JSON conversion hands
 * each element to DashMediaIndex, and empty or missing lists map to null on the way in and to an
 * omitted key on the way out.
 */
package com.bilibili.lib.media.resource;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashResource implements Parcelable, JsonConvertible {

    private List<DashMediaIndex> videos;
    private List<DashMediaIndex> audios;

    public List<DashMediaIndex> getAudios() {
        return audios;
    }

    public List<DashMediaIndex> getVideos() {
        return videos;
    }


    /**
     * Each group is null when its source list is null or empty, and that null is still stored
     * under its key; the audio group applies no codec filter.
     */
    public Bundle toBundle() {

        final Bundle result = new Bundle();

        result.putBundle("dash_video_audio", buildBundle(null, getAudios()));

        // codec id 7 for H.264, 12 for H.265
        result.putBundle("dash_video_264", buildBundleFiltered(7, true, getVideos()));
        // buildBundle passes keepInvisible as false, so entries with codec id 0 land only in the
        // H.264 group.
        result.putBundle("dash_video_265", buildBundle(12, getVideos()));

        return result;
    }

    /**
     * A null codecId keeps every non-null entry; otherwise an entry is kept if its codec matches,
     * or if its codec is 0 and keepInvisible is set. Example: codecs [7, 12, 0] with codecId 7 and
     * keepInvisible true keep the first and third; with codecId 12 and false only the second.
     */
    private Bundle buildBundleFiltered(Integer codecId, boolean keepInvisible, List<DashMediaIndex> items) {
        Bundle result = null;
        if (items != null && !items.isEmpty()) {
            result = new Bundle();
            final Bundle baseUrls = new Bundle();
            final Bundle backupUrls0 = new Bundle();
            final Bundle backupUrls1 = new Bundle();
            final Bundle bandwidths = new Bundle();
            // Sized for every item, while i counts only kept ones; copyOf trims the array, e.g. 3
            // items with 2 kept give a length-2 array.
            final int[] ids = new int[items.size()];
            int i = 0;
            for (DashMediaIndex index : items) {
                if (index == null
                        || (codecId != null
                        && codecId != index.getCodecId()
                        && !(keepInvisible && index.getCodecId() == 0))) {
                    continue;
                }
                int id = index.getId();
                // Duplicate ids overwrite earlier values in the sub-bundles but appear twice in
                // the id array.
                String key = String.valueOf(id);
                ids[i++] = id;
                baseUrls.putString(key, index.getBaseUrl());
                List<String> backupList = index.getBackupUrls();
                if (backupList != null) {
                    try {
                        // The first backup is stored before get(1) can throw, so a one-element
                        // list fills only url0 and an empty list fills neither.
                        backupUrls0.putString(key, backupList.get(0));
                        backupUrls1.putString(key, backupList.get(1));
                    } catch (IndexOutOfBoundsException ignore) {
                        // fewer than two backup urls
                    }
                }
                bandwidths.putInt(key, index.getBandwidth());
            }
            result.putIntArray("dash_id", Arrays.copyOf(ids, i));
            result.putBundle("dash_base_url", baseUrls);
            result.putBundle("dash_backup_url0", backupUrls0);
            result.putBundle("dash_backup_url1", backupUrls1);
            result.putBundle("dash_bandwidth", bandwidths);
        }
        return result;
    }

    private Bundle buildBundle(Integer codecId, List<DashMediaIndex> items) {
        return buildBundleFiltered(codecId, false, items);
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        // A missing or empty array leaves the field null, not an empty list.
        videos = parseList(json.optJSONArray("video"));
        audios = parseList(json.optJSONArray("audio"));
    }

    private List<DashMediaIndex> parseList(JSONArray array) throws JSONException {
        List<DashMediaIndex> list = null;
        int size = array == null ? 0 : array.length();
        if (size != 0) {
            list = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // Non-object elements are skipped, so the list can be shorter than the array, or
                // even empty.
                JSONObject json = array.optJSONObject(i);
                if (json != null) {
                    DashMediaIndex index = new DashMediaIndex();
                    index.fromJson(json);
                    list.add(index);
                }
            }
        }
        return list;
    }

    private JSONArray toJsonArray(List<DashMediaIndex> items) throws JSONException {
        JSONArray array = null;
        // Returns null for a null or empty list so toJson omits the key; null elements are
        // skipped.
        if (items != null && !items.isEmpty()) {
            array = new JSONArray();
            for (DashMediaIndex i : items) {
                if (i != null) {
                    array.put(i.toJson());
                }
            }
        }
        return array;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();

        JSONArray videoArray = toJsonArray(videos);
        if (videoArray != null) {
            result.put("video", videoArray);
        }

        JSONArray audioArray = toJsonArray(audios);
        if (audioArray != null) {
            result.put("audio", audioArray);
        }

        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList accepts a null list; videos are written before audios, and the Parcel
        // constructor reads them back in that order.
        dest.writeTypedList(this.videos);
        dest.writeTypedList(this.audios);
    }

    public DashResource() {
    }

    protected DashResource(Parcel in) {
        this.videos = in.createTypedArrayList(DashMediaIndex.CREATOR);
        this.audios = in.createTypedArrayList(DashMediaIndex.CREATOR);
    }

    public static final Creator<DashResource> CREATOR = new Creator<DashResource>() {
        @Override
        public DashResource createFromParcel(Parcel source) {
            return new DashResource(source);
        }

        @Override
        public DashResource[] newArray(int size) {
            return new DashResource[size];
        }
    };
}
