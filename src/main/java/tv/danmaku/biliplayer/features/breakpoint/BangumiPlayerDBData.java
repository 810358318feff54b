/*
 * Holds one bangumi episode's playback-history record and converts it between fields, two JSON
 * strings and an Android Parcel. The main JSON from toJson and fromJson carries aid, cid, video
 * type and the episode id, index, index title and cover. The extra JSON from toExtraJson and
 * fromExtraJson carries the bangumi title, season id and season title. Restoring a complete record
 * from storage therefore takes both from-calls, and only the extra one tolerates a string that
 * parses to nothing. The Parcel path carries all ten fields in one order shared by the Parcel
 * constructor and writeToParcel.
 */
package tv.danmaku.biliplayer.features.breakpoint;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.playerdb.basic.IPlayerDBData;

/**
 * data for bangumi's history
 */
public class BangumiPlayerDBData implements IPlayerDBData {
    /**
     * Short keys of the main JSON; aid, cid and vtp use the same names as AvPlayerDBData, and
     * renaming any key stops saved records from being read back.
     */
    protected static final String QUERY_JSON_FIELD_AID = "aid";
    protected static final String QUERY_JSON_FIELD_CID = "cid";
    protected static final String QUERY_JSON_FIELD_VIDEO_TYPE = "vtp";
    protected static final String QUERY_JSON_FIELD_EPISODE_ID = "epid";
    protected static final String QUERY_JSON_FIELD_EPISODE_INDEX = "epix";
    protected static final String QUERY_JSON_FIELD_EPISODE_INDEX_TITLE = "epixtt";
    protected static final String QUERY_JSON_FIELD_EPISODE_COVER = "epc";

    /**
     * Keys of the extra JSON, private here while the main-JSON keys are protected, so subclasses
     * cannot refer to these by name.
     */
    private static final String QUERY_EXTRA_JSON_FIELD_BANGUMI_TITLE = "bmtt";
    private static final String QUERY_EXTRA_JSON_FIELD_SEASON_ID = "ssid";
    private static final String QUERY_EXTRA_JSON_FIELD_SEASON_TITLE = "sstt";

    public String bangumiTitle;
    public String seasonId;
    public String seasonTitle;

    public long aid;
    public long cid;
    public int videoType;
    public long episodeId;
    public String episodeIndex;
    public String episodeIndexTitle;
    public String episodeCover;

    /**
     * Sets all ten fields directly with no defaults or checks; seasonId is held as a string while
     * aid, cid and episodeId are longs.
     */
    public static BangumiPlayerDBData create(String bangumiTitle, String seasonId, String seasonTitle, long aid, long cid, int videoType,
                                       long episodeId, String episodeIndex, String episodeIndexTitle, String episodeCover) {
        BangumiPlayerDBData playerData = new BangumiPlayerDBData();
        playerData.bangumiTitle = bangumiTitle;
        playerData.seasonId = seasonId;
        playerData.seasonTitle = seasonTitle;
        playerData.aid = aid;
        playerData.cid = cid;
        playerData.videoType = videoType;
        playerData.episodeId = episodeId;
        playerData.episodeIndex = episodeIndex;
        playerData.episodeIndexTitle = episodeIndexTitle;
        playerData.episodeCover = episodeCover;
        return playerData;
    }


    public BangumiPlayerDBData() {

    }

    @Override
    public void fromJson(String jsonStr) throws JSONException {
        // No field gets a fallback here: aid, cid, epid and vtp come back boxed and a missing one
        // throws on unboxing, while a missing string key simply leaves that field null.
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        aid = jsonObject.getLong(QUERY_JSON_FIELD_AID);
        cid = jsonObject.getLong(QUERY_JSON_FIELD_CID);
        videoType = jsonObject.getInteger(QUERY_JSON_FIELD_VIDEO_TYPE);
        episodeId = jsonObject.getLong(QUERY_JSON_FIELD_EPISODE_ID);
        episodeIndex = jsonObject.getString(QUERY_JSON_FIELD_EPISODE_INDEX);
        episodeIndexTitle = jsonObject.getString(QUERY_JSON_FIELD_EPISODE_INDEX_TITLE);
        episodeCover = jsonObject.getString(QUERY_JSON_FIELD_EPISODE_COVER);
    }

    @Override
    public String toJson() throws JSONException {
        // Only the seven episode-level fields go into this string; bangumi and season values are
        // left to toExtraJson, so storing only this JSON loses them.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(QUERY_JSON_FIELD_AID, aid);
        jsonObject.put(QUERY_JSON_FIELD_CID, cid);
        jsonObject.put(QUERY_JSON_FIELD_VIDEO_TYPE, videoType);
        jsonObject.put(QUERY_JSON_FIELD_EPISODE_ID, episodeId);
        jsonObject.put(QUERY_JSON_FIELD_EPISODE_INDEX, episodeIndex);
        jsonObject.put(QUERY_JSON_FIELD_EPISODE_INDEX_TITLE, episodeIndexTitle);
        jsonObject.put(QUERY_JSON_FIELD_EPISODE_COVER, episodeCover);
        return jsonObject.toJSONString();
    }

    @Override
    public String toExtraJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(QUERY_EXTRA_JSON_FIELD_BANGUMI_TITLE, bangumiTitle);
        jsonObject.put(QUERY_EXTRA_JSON_FIELD_SEASON_ID, seasonId);
        jsonObject.put(QUERY_EXTRA_JSON_FIELD_SEASON_TITLE, seasonTitle);
        return jsonObject.toJSONString();
    }

    @Override
    public void fromExtraJson(@Nullable String jsonStr) throws JSONException {
        // A string that parses to no object returns early and keeps the current bangumi and season
        // values, a guard fromJson does not have.
        JSONObject jsonObject = JSON.parseObject(jsonStr);
        if (jsonObject == null) {
            return;
        }
        bangumiTitle = jsonObject.getString(QUERY_EXTRA_JSON_FIELD_BANGUMI_TITLE);
        seasonId = jsonObject.getString(QUERY_EXTRA_JSON_FIELD_SEASON_ID);
        seasonTitle = jsonObject.getString(QUERY_EXTRA_JSON_FIELD_SEASON_TITLE);
    }


    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor below.
     */
    public static final Parcelable.Creator<BangumiPlayerDBData> CREATOR = new Parcelable.Creator<BangumiPlayerDBData>() {
        @Override
        public BangumiPlayerDBData createFromParcel(Parcel in) {
            return new BangumiPlayerDBData(in);
        }

        @Override
        public BangumiPlayerDBData[] newArray(int size) {
            return new BangumiPlayerDBData[size];
        }
    };

    /**
     * Reads the three season-level strings first, then the episode fields, mirroring writeToParcel
     * exactly; Parcel has no field names, so reordering either side shifts every value after it.
     */
    protected BangumiPlayerDBData(Parcel in) {
        bangumiTitle = in.readString();
        seasonId = in.readString();
        seasonTitle = in.readString();
        aid = in.readLong();
        cid = in.readLong();
        videoType = in.readInt();
        episodeId = in.readLong();
        episodeIndex = in.readString();
        episodeIndexTitle = in.readString();
        episodeCover = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bangumiTitle);
        dest.writeString(seasonId);
        dest.writeString(seasonTitle);
        dest.writeLong(aid);
        dest.writeLong(cid);
        dest.writeInt(videoType);
        dest.writeLong(episodeId);
        dest.writeString(episodeIndex);
        dest.writeString(episodeIndexTitle);
        dest.writeString(episodeCover);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only primitives and strings are written, with no file descriptors in
        // the parcel.
        return 0;
    }
}
