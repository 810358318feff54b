/*
 * Holds ad data for a goods card: request, resource and source ids, positions, flags and the
 * client IP. It is filled from JSON by key and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor move nine values in one fixed order, which must stay
 * the same on both sides.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean.goods;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class GoodsATX implements Parcelable {
    @JSONField(name = "request_id")
    @Nullable
    private String requestId;

    @JSONField(name = "resource_id")
    @Nullable
    private String resourceId;

    @JSONField(name = "source_id")
    @Nullable
    private String sourceId;

    /**
     * Has no JSONField annotation, so JSON parsing matches it by the property name index.
     */
    private long index;

    @JSONField(name = "cm_mark")
    private int cmMark;

    @JSONField(name = "card_index")
    private int cardIndex;

    @JSONField(name = "is_ad_loc")
    private boolean isAdLoc;

    @JSONField(name = "is_ad")
    private boolean isAd;

    @JSONField(name = "client_ip")
    @Nullable
    private String clientIp;



    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean isAd) {
        this.isAd = isAd;
    }

    @Nullable
    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Nullable
    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    @Nullable
    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public int getCmMark() {
        return cmMark;
    }

    public void setCmMark(int cmMark) {
        this.cmMark = cmMark;
    }

    public int getCardIndex() {
        return cardIndex;
    }

    public void setCardIndex(int cardIndex) {
        this.cardIndex = cardIndex;
    }

    public boolean isAdLoc() {
        return isAdLoc;
    }

    public void setAdLoc(boolean adLoc) {
        isAdLoc = adLoc;
    }

    @Nullable
    public String getClientIp() {
        return clientIp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    /**
     * Used by Android to rebuild GoodsATX objects and arrays from a Parcel.
     */
    public static final Creator<GoodsATX> CREATOR = new Creator<GoodsATX>() {
        @Override
        public GoodsATX createFromParcel(Parcel source) {
            return new GoodsATX(source);
        }

        @Override
        public GoodsATX[] newArray(int size) {
            return new GoodsATX[size];
        }
    };

    @Override
    public int describeContents() {
        // Reports no file descriptors in the written contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is three ids, index as a long, cmMark and cardIndex as ints, two flags as bytes,
        // then clientIp. The Parcel constructor reads the same sequence.
        dest.writeString(this.requestId);
        dest.writeString(this.resourceId);
        dest.writeString(this.sourceId);
        dest.writeLong(this.index);
        dest.writeInt(this.cmMark);
        dest.writeInt(this.cardIndex);
        // Booleans go out as 1 or 0 and come back true for any nonzero byte.
        dest.writeByte(this.isAdLoc ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAd ? (byte) 1 : (byte) 0);
        dest.writeString(this.clientIp);
    }

    /**
     * Explicit no-argument constructor for JSON parsing, needed because the Parcel constructor
     * exists.
     */
    public GoodsATX() {
    }

    /**
     * Reading a field out of order, or adding one to a single side, shifts every later value. For
     * example, swapping index and cmMark would read eight bytes where an int was written.
     */
    protected GoodsATX(Parcel in) {
        this.requestId = in.readString();
        this.resourceId = in.readString();
        this.sourceId = in.readString();
        this.index = in.readLong();
        this.cmMark = in.readInt();
        this.cardIndex = in.readInt();
        this.isAdLoc = in.readByte() != 0;
        this.isAd = in.readByte() != 0;
        this.clientIp = in.readString();
    }
}
