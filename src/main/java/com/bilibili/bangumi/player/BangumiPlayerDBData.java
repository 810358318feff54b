/*
 * Holds one bangumi episode playback record for player database storage. The episode fields go
 * through toJson and fromJson under the keys aid, cid, vtp, epid, epix, epixtt and epc. bmTime,
 * seasonId and seasonTime go separately through toExtraJson and fromExtraJson. The Parcel methods
 * carry all ten fields together. BangumiPlayerDBKeyBuilder reads episodeId and seasonId from this
 * object to form storage keys.
 */
package com.bilibili.bangumi.player;

import android.os.Parcel;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.playerdb.basic.IPlayerDBData;

public class BangumiPlayerDBData implements IPlayerDBData {
    public BangumiPlayerDBData() {
    }

    /**
     * Written only to the extra JSON, under "bmtt".
     */
    public String bmTime;

    /**
     * Written to the extra JSON as "ssid" and used by BangumiPlayerDBKeyBuilder to build the "ss:"
     * secondary key.
     */
    public String seasonId;
    public String seasonTime;

    /**
     * These episode ids are written to the main JSON under the short keys "aid", "cid" and "vtp".
     */
    public int avId;
    public int cid;
    public int videoType;
    public long episodeId;
    public String epIndex;
    public String epIndexTitle;
    public String epContent;

    /**
     * Reads the ten fields in the same order writeToParcel writes them; the two lists must stay
     * aligned.
     */
    protected BangumiPlayerDBData(Parcel in) {
        bmTime = in.readString();
        seasonId = in.readString();
        seasonTime = in.readString();
        avId = in.readInt();
        cid = in.readInt();
        videoType = in.readInt();
        episodeId = in.readLong();
        epIndex = in.readString();
        epIndexTitle = in.readString();
        epContent = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bmTime);
        dest.writeString(seasonId);
        dest.writeString(seasonTime);
        dest.writeInt(avId);
        dest.writeInt(cid);
        dest.writeInt(videoType);
        dest.writeLong(episodeId);
        dest.writeString(epIndex);
        dest.writeString(this.epIndexTitle);
        dest.writeString(epContent);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BangumiPlayerDBData> CREATOR = new Creator<BangumiPlayerDBData>() {
        @Override
        public BangumiPlayerDBData createFromParcel(Parcel in) {
            return new BangumiPlayerDBData(in);
        }

        @Override
        public BangumiPlayerDBData[] newArray(int size) {
            return new BangumiPlayerDBData[size];
        }
    };

    @Override
    public void fromJson(String json) throws JSONException {
        JSONObject obj = JSON.parseObject(json);

        // aid, cid, vtp and epid must be present, because getInteger and getLong return null for a
        // missing key and unboxing that throws NullPointerException.
        avId = obj.getInteger("aid");
        cid = obj.getInteger("cid");
        videoType = obj.getInteger("vtp");

        episodeId = obj.getLong("epid");
        // getString returns null for a missing key without an error, so these three strings may
        // end up null.
        epIndex = obj.getString("epix");
        epIndexTitle = obj.getString("epixtt");
        epContent = obj.getString("epc");

    }


    @Override
    public String toJson() throws JSONException {
        // Example: avId 10, cid 20, videoType 1 and episodeId 300 give an object holding "aid":10,
        // "cid":20, "vtp":1 and "epid":300, plus the three episode strings.
        JSONObject obj = new JSONObject();
        obj.put("aid", avId);
        obj.put("cid", cid);
        obj.put("vtp", videoType);

        obj.put("epid", episodeId);
        obj.put("epix", epIndex);
        obj.put("epixtt", epIndexTitle);
        obj.put("epc", epContent);
        return obj.toJSONString();
    }

    @Override
    public String toExtraJson() throws JSONException {
        // Carries only the season-level fields, which fromExtraJson reads back under the same
        // three keys.
        JSONObject obj = new JSONObject();
        obj.put("bmtt", bmTime);
        obj.put("ssid", seasonId);
        obj.put("sstt", seasonTime);
        return obj.toJSONString();
    }

    @Override
    public void fromExtraJson(@Nullable String extra) throws JSONException {
        JSONObject obj = JSON.parseObject(extra);
        // When parsing yields no object, the method returns early and the three season fields keep
        // their current values.
        if (obj == null) {
            return;
        }
        bmTime = obj.getString("bmtt");
        seasonId = obj.getString("ssid");
        seasonTime = obj.getString("sstt");
    }

}
