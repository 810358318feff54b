/*
 * Carries an advertiser's id, logo, name, page link and description, filled from JSON by key and
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * keep the same field order, since the parcel stores values without names.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean.goods;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class Adver implements Parcelable {
    @JSONField(name = "adver_id")
    private long adverId;

    @JSONField(name = "adver_logo")
    @Nullable
    private String adverLogo;

    @JSONField(name = "adver_name")
    @Nullable
    private String adverName;

    @JSONField(name = "adver_page_url")
    @Nullable
    private String adverPageUrl;

    @JSONField(name = "adver_desc")
    @Nullable
    private String adverDesc;


    public long getAdverId() {
        return adverId;
    }

    public void setAdverId(long adverId) {
        this.adverId = adverId;
    }

    @Nullable
    public String getAdverLogo() {
        return adverLogo;
    }

    public void setAdverLogo(String adverLogo) {
        this.adverLogo = adverLogo;
    }

    @Nullable
    public String getAdverName() {
        return adverName;
    }

    public void setAdverName(String adverName) {
        this.adverName = adverName;
    }

    @Nullable
    public String getAdverPageUrl() {
        return adverPageUrl;
    }

    public void setAdverPageUrl(String adverPageUrl) {
        this.adverPageUrl = adverPageUrl;
    }

    @Nullable
    public String getAdverDesc() {
        return adverDesc;
    }

    public void setAdverDesc(String adverDesc) {
        this.adverDesc = adverDesc;
    }

    /**
     * Used by Android to rebuild Adver objects and arrays when reading from a Parcel.
     */
    public static final Creator<Adver> CREATOR = new Creator<Adver>() {
        @Override
        public Adver createFromParcel(Parcel source) {
            return new Adver(source);
        }

        @Override
        public Adver[] newArray(int size) {
            return new Adver[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is id, logo, name, page link, description, and the Parcel constructor reads in
        // this same order. writeString accepts null strings.
        dest.writeLong(this.adverId);
        dest.writeString(this.adverLogo);
        dest.writeString(this.adverName);
        dest.writeString(this.adverPageUrl);
        dest.writeString(this.adverDesc);
    }

    /**
     * Declared explicitly because the Parcel constructor would otherwise remove the default
     * no-argument constructor that JSON parsing uses to create the object.
     */
    public Adver() {
    }

    /**
     * Reads values back in the order writeToParcel wrote them; changing one side alone shifts
     * every later field.
     */
    protected Adver(Parcel in) {
        this.adverId = in.readLong();
        this.adverLogo = in.readString();
        this.adverName = in.readString();
        this.adverPageUrl = in.readString();
        this.adverDesc = in.readString();
    }
}
