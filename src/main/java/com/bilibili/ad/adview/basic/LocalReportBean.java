/*
 * Holds the fields of one ad item for reporting, exposes them through the AdItem getters, and can
 * travel through a Parcel. Most getters return their field as is; the avid comes from AdDefaults,
 * and the show and click url lists come from the optional feedExtra. writeToParcel and the Parcel
 * constructor handle the fields in one shared order, and CREATOR uses that constructor to rebuild
 * the object.
 */
package com.bilibili.ad.adview.basic;

import android.os.Parcel;
import android.os.Parcelable;

import com.bilibili.adcommon.basic.model.FeedExtra;
import com.bilibili.adcommon.commercial.AdDefaults;
import com.bilibili.adcommon.commercial.AdItem;

import java.util.List;

public class LocalReportBean implements Parcelable, AdItem {
    public long cmMark;
    public boolean isAdLoc;
    public boolean isAd;
    public long srcId;
    public String requestId;
    public long creativeId;
    public long creativeType;
    public String adCb;
    public String ip;
    public String showUrl;
    public String clickUrl;
    /**
     * Defaults to -1 when unset, while the other long fields default to 0.
     */
    public long serverType = -1;
    public long resourceId;
    public long id;
    public long adIndex;
    /**
     * Also defaults to -1 when unset.
     */
    public long cardIndex = -1;
    public boolean isButtonShow;
    public String extraInfo;
    /**
     * Source of the show and click url lists; when it is null, both list getters return null
     * rather than an empty list.
     */
    public FeedExtra feedExtra;
    public String cardType;


    public LocalReportBean() {
    }

    @Override
    public long getCmMark() {
        return cmMark;
    }

    @Override
    public boolean getIsAdLoc() {
        return isAdLoc;
    }

    @Override
    public boolean getIsAd() {
        return isAd;
    }

    @Override
    public long getAvId() {
        // The avid is not stored here; it is whatever AdDefaults.getDefaultValue returns for this
        // item.
        return AdDefaults.getDefaultValue(this);
    }

    @Override
    public long getSrcId() {
        return srcId;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public long getCreativeId() {
        return creativeId;
    }

    @Override
    public long getCreativeType() {
        return creativeType;
    }

    @Override
    public String getAdCb() {
        return adCb;
    }

    @Override
    public String getIp() {
        return ip;
    }

    @Override
    public String getShowUrl() {
        return showUrl;
    }

    @Override
    public String getClickUrl() {
        return clickUrl;
    }

    @Override
    public List<String> getShowUrls() {
        return feedExtra != null ? feedExtra.showUrls : null;
    }

    @Override
    public List<String> getClickUrls() {
        return feedExtra != null ? feedExtra.clickUrls : null;
    }

    @Override
    public long getServerType() {
        return serverType;
    }

    @Override
    public long getResourceId() {
        return resourceId;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getAdIndex() {
        return adIndex;
    }

    @Override
    public long getCardIndex() {
        return cardIndex;
    }

    @Override
    public String getCardType() {
        return cardType;
    }

    @Override
    public boolean getIsButtonShow() {
        return isButtonShow;
    }

    /**
     * Not one of the AdItem overrides, unlike the getters above.
     */
    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write must have a matching read at the same position in the Parcel constructor; a
        // new field has to be added to both in the same place.
        dest.writeLong(this.cmMark);
        // Booleans are written as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.isAdLoc ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAd ? (byte) 1 : (byte) 0);
        dest.writeLong(this.srcId);
        dest.writeString(this.requestId);
        dest.writeLong(this.creativeId);
        dest.writeLong(this.creativeType);
        dest.writeString(this.adCb);
        dest.writeString(this.ip);
        dest.writeString(this.showUrl);
        dest.writeString(this.clickUrl);
        dest.writeLong(this.serverType);
        dest.writeLong(this.resourceId);
        dest.writeLong(this.id);
        dest.writeLong(this.adIndex);
        dest.writeLong(this.cardIndex);
        dest.writeByte(this.isButtonShow ? (byte) 1 : (byte) 0);
        // feedExtra sits between isButtonShow and extraInfo, out of declaration order, and the
        // constructor reads it at the same spot.
        dest.writeParcelable(this.feedExtra, flags);
        dest.writeString(this.extraInfo);
        dest.writeString(this.cardType);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a mismatch would shift every
     * later value.
     */
    protected LocalReportBean(Parcel in) {
        this.cmMark = in.readLong();
        this.isAdLoc = in.readByte() != 0;
        this.isAd = in.readByte() != 0;
        this.srcId = in.readLong();
        this.requestId = in.readString();
        this.creativeId = in.readLong();
        this.creativeType = in.readLong();
        this.adCb = in.readString();
        this.ip = in.readString();
        this.showUrl = in.readString();
        this.clickUrl = in.readString();
        this.serverType = in.readLong();
        this.resourceId = in.readLong();
        this.id = in.readLong();
        this.adIndex = in.readLong();
        this.cardIndex = in.readLong();
        this.isButtonShow = in.readByte() != 0;
        // FeedExtra's class loader lets the nested Parcelable be found on reading; a null
        // feedExtra comes back as null.
        this.feedExtra = in.readParcelable(FeedExtra.class.getClassLoader());
        this.extraInfo = in.readString();
        this.cardType = in.readString();
    }

    /**
     * Android uses this to rebuild single objects and arrays of this type from a Parcel.
     */
    public static final Creator<LocalReportBean> CREATOR = new Creator<LocalReportBean>() {
        @Override
        public LocalReportBean createFromParcel(Parcel source) {
            return new LocalReportBean(source);
        }

        @Override
        public LocalReportBean[] newArray(int size) {
            return new LocalReportBean[size];
        }
    };
}
