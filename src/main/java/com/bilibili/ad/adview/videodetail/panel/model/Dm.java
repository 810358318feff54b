/*
 * Represents one danmaku ad parsed from JSON that can also pass through an Android Parcel, and
 * exposes it through the AdItem getters. Most ad details live in the nested adInfo and its extra
 * and card parts. The getters walk that chain and fall back to an empty string, -1 or null when a
 * link is missing. Members with no source in this class return fixed values instead.
 */
package com.bilibili.ad.adview.videodetail.panel.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.ad.adview.videodetail.upper.UpperAdInfo;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.basic.model.FeedExtra;
import com.bilibili.adcommon.commercial.AdDefaults;
import com.bilibili.adcommon.commercial.AdItem;

import java.util.List;

@Keep
public class Dm implements Parcelable, AdItem {

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
     * array of the given size with every slot null.
     */
    public static final Parcelable.Creator<Dm> CREATOR = new Parcelable.Creator<Dm>() {
        public Dm createDm(Parcel source) {
            return new Dm(source);
        }

        public Dm[] createDmArray(int size) {
            return new Dm[size];
        }

        @Override
        public Dm createFromParcel(Parcel source) {
            return createDm(source);
        }

        @Override
        public Dm[] newArray(int size) {
            return createDmArray(size);
        }
    };

    @JSONField(name = "index")
    public long index;

    @JSONField(name = "cm_mark")
    public long cmMark;

    @JSONField(name = "request_id")
    public String requestId;

    @JSONField(name = "resource_id")
    public long resourceId;

    @JSONField(name = "source_id")
    public long srcId; //广告来源

    @JSONField(name = "client_ip")
    public String clientIp;

    @JSONField(name = "is_ad_loc")
    public boolean isAdLoc;

    @JSONField(name = "is_ad")
    public boolean isAd;

    @JSONField(name = "ad_info")
    public UpperAdInfo adInfo;

    /**
     * Kept out of both JSON and the parcel, so it is false on every object created by either path.
     */
    @JSONField(deserialize = false, serialize = false)
    public boolean isPolled = false;

    /**
     * Has no JSONField annotation, but it is parcelled as the last field and reported by
     * getIsButtonShow.
     */
    public boolean buttonShow = false;

    /**
     * Like isPolled, skipped by JSON and not parcelled, so it reads 0 after either path.
     */
    @JSONField(deserialize = false, serialize = false)
    public long startShowTime;

    public Dm() {

    }

    @Override public boolean getIsAdLoc() {
        return isAdLoc;
    }

    @Override public boolean getIsAd() {
        return isAd;
    }

    /**
     * Gives an empty string, not null, when adInfo is absent; Icon.getAdCb returns null in the
     * same case.
     */
    @Override public String getAdCb() {
        return adInfo != null ? adInfo.getAdCb() : "";
    }

    @Override public long getSrcId() {
        return srcId;
    }

    @Override public long getAdIndex() {
        return index;
    }

    @Override public String getIp() {
        return clientIp;
    }

    /**
     * Fixed placeholders with no field behind them: server type -1, id 0, card index -1, and empty
     * strings for card type, show URL and click URL.
     */
    @Override public long getServerType() {
        return -1;
    }

    @Override public long getResourceId() {
        return resourceId;
    }

    /**
     * The value comes from AdDefaults rather than a field, since this class stores no av id of its
     * own.
     */
    @Override public long getAvId() {
        return AdDefaults.getDefaultValue(this);
    }

    @Override public long getId() {
        return 0;
    }

    @Override public boolean getIsButtonShow() {
        return buttonShow;
    }

    @Override public long getCardIndex() {
        return -1;
    }

    @Override public String getCardType() {
        return "";
    }

    @Override public long getCmMark() {
        return cmMark;
    }

    @Override public String getRequestId() {
        return requestId;
    }

    /**
     * -1 marks a missing adInfo for both creative id and creative type.
     */
    @Override public long getCreativeId() {
        return adInfo != null ? adInfo.getCreativeId() : -1;
    }

    @Override public long getCreativeType() {
        return adInfo != null ? adInfo.getCreativeType() : -1;
    }

    @Override public String getShowUrl() {
        return "";
    }

    @Override public String getClickUrl() {
        return "";
    }

    @Override public List<String> getShowUrls() {
        return (adInfo != null && adInfo.extra != null) ? adInfo.extra.showUrls : null;
    }

    /**
     * Each link from adInfo down to the button is checked, so a null anywhere along the chain
     * gives null rather than an exception.
     */
    public List<String> getButtonReportUrls() {
        return (adInfo != null && adInfo.extra != null && adInfo.extra.card != null && adInfo.extra.card.button != null) ? adInfo.extra.card.button.reportUrls : null;
    }

    @Override public List<String> getClickUrls() {
        return (adInfo != null && adInfo.extra != null) ? adInfo.extra.clickUrls : null;
    }

    public String getH5PageUrl() {
        return (adInfo != null && adInfo.extra != null && adInfo.extra.card != null) ? adInfo.extra.card.danmuPanelUrl : null;
    }

    public FeedExtra getExtra() {
        return adInfo != null ? adInfo.extra : null;
    }

    public Card getCard() {
        return adInfo != null && adInfo.extra != null ? adInfo.extra.card : null;
    }

    /**
     * Reads ten values in exactly the order writeToParcel writes them; any mismatch in order or
     * type would shift every later field. isPolled and startShowTime are not read, so they keep
     * their defaults.
     */
    protected Dm(Parcel in) {
        this.index = in.readLong();
        this.cmMark = in.readLong();
        this.requestId = in.readString();
        this.resourceId = in.readLong();
        this.srcId = in.readLong();
        this.clientIp = in.readString();
        this.isAdLoc = in.readByte() != 0;
        this.isAd = in.readByte() != 0;
        // Uses the UpperAdInfo class loader so the nested parcelable can be instantiated; a null
        // adInfo written by writeParcelable reads back as null.
        this.adInfo = in.readParcelable(UpperAdInfo.class.getClassLoader());
        this.buttonShow = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be read back at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.index);
        dest.writeLong(this.cmMark);
        dest.writeString(this.requestId);
        dest.writeLong(this.resourceId);
        dest.writeLong(this.srcId);
        dest.writeString(this.clientIp);
        dest.writeByte(this.isAdLoc ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAd ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.adInfo, flags);
        dest.writeByte(this.buttonShow ? (byte) 1 : (byte) 0);
    }
}
