/*
 * Holds one bangumi watch-history record and converts it between JSON text and an Android Parcel.
 * The episode fields (avid, cid, videoType, episodeId and the three ep strings) go into the main
 * JSON under short keys. bangumiTitle, seasonId and seasonTitle go into a separate extra JSON, so
 * a full round trip needs both toJson/fromJson and toExtraJson/fromExtraJson. The parcel form
 * carries all ten fields in one fixed order.
 */
package com.bilibili.app.history.storage.bangumi;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.playerdb.basic.IPlayerDBData;

public class BangumiDBData implements IPlayerDBData {
    public String seasonId;
    public String seasonTitle;
    public String bangumiTitle;
    public long avid;
    public long cid;
    public int videoType;
    public long episodeId;
    public String epIndex;
    public String epIndexTitle;
    public String epCover;

    public BangumiDBData() {
    }

    @Override
    public void fromJson(String jsonStr) throws JSONException {
        JSONObject obj = JSON.parseObject(jsonStr);
        avid = obj.getLong("aid");
        cid = obj.getLong("cid");
        videoType = obj.getInteger("vtp");
        episodeId = obj.getLong("epid");
        epIndex = obj.getString("epix");
        epIndexTitle = obj.getString("epixtt");
        epCover = obj.getString("epc");
    }

    @Override
    public String toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("aid", avid);
        obj.put("cid", cid);
        obj.put("vtp", videoType);
        obj.put("epid", episodeId);
        obj.put("epix", epIndex);
        obj.put("epixtt", epIndexTitle);
        obj.put("epc", epCover);
        return obj.toJSONString();
    }

    @Override
    public String toExtraJson() throws JSONException {
        // Season-level fields, read back by fromExtraJson under the same keys bmtt, ssid and sstt.
        JSONObject obj = new JSONObject();
        obj.put("bmtt", bangumiTitle);
        obj.put("ssid", seasonId);
        obj.put("sstt", seasonTitle);
        return obj.toJSONString();
    }

    @Override
    public void fromExtraJson(@Nullable String jsonStr) throws JSONException {
        JSONObject obj = JSON.parseObject(jsonStr);
        // When parsing yields no object, the season fields keep their current values instead of
        // being cleared.
        if (obj == null) {
            return;
        }
        bangumiTitle = obj.getString("bmtt");
        seasonId = obj.getString("ssid");
        seasonTitle = obj.getString("sstt");
    }

    /**
     * Reads the three season strings first and then the episode fields, in exactly the order
     * writeToParcel writes them; reordering either side shifts every later read.
     */
    protected BangumiDBData(Parcel in) {
        bangumiTitle = in.readString();
        seasonId = in.readString();
        seasonTitle = in.readString();
        avid = in.readLong();
        cid = in.readLong();
        videoType = in.readInt();
        episodeId = in.readLong();
        epIndex = in.readString();
        epIndexTitle = in.readString();
        epCover = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bangumiTitle);
        dest.writeString(seasonId);
        dest.writeString(seasonTitle);
        dest.writeLong(avid);
        dest.writeLong(cid);
        dest.writeInt(videoType);
        dest.writeLong(episodeId);
        dest.writeString(epIndex);
        dest.writeString(epIndexTitle);
        dest.writeString(epCover);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<BangumiDBData> CREATOR = new Parcelable.Creator<BangumiDBData>() {
        @Override
        public BangumiDBData createFromParcel(Parcel in) {
            return new BangumiDBData(in);
        }

        @Override
        public BangumiDBData[] newArray(int size) {
            return new BangumiDBData[size];
        }
    };
}
