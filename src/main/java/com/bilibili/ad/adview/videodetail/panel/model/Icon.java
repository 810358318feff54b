/*
 * Represents the icon ad from a danmaku ad response, mapped from JSON and passable through an
 * Android Parcel, and exposes it through the AdItem getters. Creative data, the callback and
 * report URL lists come from the nested adInfo with null-safe fallbacks. Unlike Dm, it carries its
 * own av id and reports cm mark 0. It also returns null rather than empty strings for missing text
 * values.
 */
package com.bilibili.ad.adview.videodetail.panel.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.ad.adview.videodetail.upper.UpperAdInfo;
import com.bilibili.adcommon.basic.model.FeedExtra;
import com.bilibili.adcommon.commercial.AdItem;

import java.util.List;

@Keep
public class Icon implements Parcelable, AdItem {

    public static final Parcelable.Creator<Icon> CREATOR = new Parcelable.Creator<Icon>() {
        public Icon createIcon(Parcel source) {
            return new Icon(source);
        }

        public Icon[] createIconArray(int size) {
            return new Icon[size];
        }

        @Override
        public Icon createFromParcel(Parcel source) {
            return createIcon(source);
        }

        @Override
        public Icon[] newArray(int size) {
            return createIconArray(size);
        }
    };

    @JSONField(name = "index")
    public long index;

    @JSONField(name = "request_id")
    public String requestId;

    @JSONField(name = "resource_id")
    public long resourceId;

    @JSONField(name = "source_id")
    public long sourceId; //广告来源

    /**
     * Mapped from c_id but not written to the parcel, so an Icon rebuilt from a Parcel has cid 0.
     */
    @JSONField(name = "c_id")
    public long cid;

    @JSONField(name = "client_ip")
    public String clientIp;

    @JSONField(name = "is_ad_loc")
    public boolean isAdLoc;

    @JSONField(name = "is_ad")
    public boolean isAd;

    @JSONField(name = "ad_info")
    public UpperAdInfo adInfo;

    /**
     * Returned directly by getAvId and parcelled as the last value.
     */
    @JSONField(name = "av_id")
    public long avId;

    public Icon() {

    }

    @Override public boolean getIsAdLoc() {
        return isAdLoc;
    }

    @Override public boolean getIsAd() {
        return isAd;
    }

    @Override public long getAvId() {
        return avId;
    }

    /**
     * Reads adCb and the creative fields straight from adInfo; without adInfo, adCb is null and
     * creative id and type are 0.
     */
    @Override public String getAdCb() {
        return adInfo != null ? adInfo.adCb : null;
    }

    @Override public long getSrcId() {
        return sourceId;
    }

    @Override public long getAdIndex() {
        return index;
    }

    @Override public String getIp() {
        return clientIp;
    }

    /**
     * Fixed values with no field behind them: server type -1, id 0, button shown false, card index
     * -1 and cm mark 0.
     */
    @Override public long getServerType() {
        return -1;
    }

    @Override public long getResourceId() {
        return resourceId;
    }

    @Override public long getId() {
        return 0;
    }

    @Override public boolean getIsButtonShow() {
        return false;
    }

    @Override public long getCardIndex() {
        return -1;
    }

    @Override public String getCardType() {
        return null;
    }

    @Override public long getCmMark() {
        return 0;
    }

    @Override public String getRequestId() {
        return requestId;
    }

    @Override public long getCreativeId() {
        return adInfo != null ? adInfo.creativeId : 0;
    }

    @Override public long getCreativeType() {
        return adInfo != null ? adInfo.creativeType : 0;
    }

    /**
     * The single show and click URLs are always null, leaving the list getters below as the only
     * URL source here.
     */
    @Override public String getShowUrl() {
        return null;
    }

    @Override public String getClickUrl() {
        return null;
    }

    /**
     * Both list getters need adInfo and its extra; if either is missing the result is null, not an
     * empty list.
     */
    @Override public List<String> getShowUrls() {
        return (adInfo != null && adInfo.extra != null) ? adInfo.extra.showUrls : null;
    }

    @Override public List<String> getClickUrls() {
        return (adInfo != null && adInfo.extra != null) ? adInfo.extra.clickUrls : null;
    }

    public FeedExtra getExtra() {
        return adInfo != null ? adInfo.extra : null;
    }

    /**
     * Only these nine fields go through the parcel, and they must stay in the same order as in
     * writeToParcel.
     */
    public Icon(Parcel in) {
        this.index = in.readLong();
        this.requestId = in.readString();
        this.resourceId = in.readLong();
        this.sourceId = in.readLong();
        this.clientIp = in.readString();
        this.isAdLoc = in.readByte() != 0;
        this.isAd = in.readByte() != 0;
        // A null adInfo written by writeParcelable comes back as null here.
        this.adInfo = in.readParcelable(UpperAdInfo.class.getClassLoader());
        this.avId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans travel as single bytes, 1 for true and 0 for false, and the constructor treats any
     * nonzero byte as true.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.index);
        dest.writeString(this.requestId);
        dest.writeLong(this.resourceId);
        dest.writeLong(this.sourceId);
        dest.writeString(this.clientIp);
        dest.writeByte(this.isAdLoc ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAd ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.adInfo, flags);
        dest.writeLong(this.avId);
    }
}
