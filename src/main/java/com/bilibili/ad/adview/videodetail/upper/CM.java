/*
 * Holds one ad entry read from JSON, where each @JSONField maps a snake_case key onto a field, and
 * exposes it through the AdItem getters. It also copies itself through an Android Parcel. Getters
 * that need nested data go through adInfo and then adInfo.extra, and fall back to -1, "" or null
 * when a link is missing. The Parcel constructor and writeToParcel must handle the same fields in
 * the same order. idx, avId and cardIndex are not part of the parcel, so a copy rebuilt from a
 * Parcel has 0, 0 and -1 for them.
 */
package com.bilibili.ad.adview.videodetail.upper;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.adcommon.basic.model.Card;
import com.bilibili.adcommon.commercial.AdItem;

import java.util.List;

@Keep
public class CM implements Parcelable, AdItem {
    @JSONField(name = "rsc_id")
    public long rscId;
    @JSONField(name = "src_id")
    public long srcId;
    @JSONField(name = "index")
    public long index;
    @JSONField(name = "idx")
    public long idx;
    @JSONField(name = "is_ad_loc")
    public boolean isAdLoc;
    @JSONField(name = "is_ad")
    public boolean isAd;
    @JSONField(name = "cm_mark")
    public long cmMark;
    @JSONField(name = "request_id")
    public String requestId;
    @JSONField(name = "client_ip")
    public String clientIp;
    @JSONField(name = "a_id")
    public long avId;
    @JSONField(name = "card_index")
    public long cardIndex = -1;
    @JSONField(name = "ad_info")
    public UpperAdInfo adInfo;

    /**
     * Has no JSON key of its own; each view holder sets it at the end of bindCms to record whether
     * the download button was shown, and getIsButtonShow reports it.
     */
    public boolean buttonShow = false;

    public CM() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering one side without the other
     * shifts every later value into the wrong field.
     */
    protected CM(Parcel in) {
        rscId = in.readLong();
        srcId = in.readLong();
        index = in.readLong();
        isAdLoc = in.readByte() != 0;
        isAd = in.readByte() != 0;
        cmMark = in.readLong();
        requestId = in.readString();
        clientIp = in.readString();
        adInfo = in.readParcelable(UpperAdInfo.class.getClassLoader());
        buttonShow = in.readByte() != 0;
    }

    /**
     * Returns the card only when adInfo, extra and card are all non-null, so callers need a single
     * null check.
     */
    public Card getCard() {
        if (adInfo != null && adInfo.extra != null
                && adInfo.extra.card != null) {
            return adInfo.extra.card;
        }
        return null;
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
    public long getSrcId() {
        return srcId;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    @Override
    public long getCreativeId() {
        // Gives -1 when no ad_info was parsed; getCreativeType does the same, and getAdCb gives
        // "".
        return adInfo != null ? adInfo.getCreativeId() : -1;
    }

    @Override
    public long getCreativeType() {
        return adInfo != null ? adInfo.getCreativeType() : -1;
    }

    @Override
    public String getAdCb() {
        return adInfo != null ? adInfo.getAdCb() : "";
    }

    @Override
    public String getIp() {
        return clientIp;
    }

    @Override
    public String getShowUrl() {
        // Always empty; tracking URLs come only as lists from getShowUrls and getClickUrls.
        return "";
    }

    @Override
    public String getClickUrl() {
        return "";
    }

    @Override
    public List<String> getShowUrls() {
        // Yields null rather than an empty list when adInfo or extra is missing, so callers must
        // null-check before iterating.
        return adInfo != null && adInfo.extra != null ?
                adInfo.extra.showUrls : null;
    }

    @Override
    public List<String> getClickUrls() {
        return adInfo != null && adInfo.extra != null ?
                adInfo.extra.clickUrls : null;
    }

    @Override
    public long getServerType() {
        return -1;
    }

    @Override
    public long getResourceId() {
        return rscId;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public long getAdIndex() {
        return index;
    }

    @Override
    public long getCardIndex() {
        return cardIndex;
    }

    @Override
    public String getCardType() {
        return "";
    }

    @Override
    public boolean getIsButtonShow() {
        return buttonShow;
    }

    @Override
    public long getAvId() {
        return avId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rscId);
        dest.writeLong(srcId);
        dest.writeLong(index);
        dest.writeByte(isAdLoc ? (byte) 1 : (byte) 0);
        dest.writeByte(isAd ? (byte) 1 : (byte) 0);
        dest.writeLong(cmMark);
        dest.writeString(requestId);
        dest.writeString(clientIp);
        // Written as a nested Parcelable with the same flags, and read back with UpperAdInfo's
        // class loader.
        dest.writeParcelable(adInfo, flags);
        dest.writeByte(!buttonShow ? (byte) 0 : (byte) 1);
    }

    /**
     * Parcelable needs this static CREATOR; it rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Creator<CM> CREATOR = new Creator<CM>() {
        @Override
        public CM createFromParcel(Parcel in) {
            return new CM(in);
        }

        @Override
        public CM[] newArray(int size) {
            return new CM[size];
        }
    };
}
