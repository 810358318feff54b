/*
 * Holds a goods card's ad creative data bound to snake_case JSON keys, and parcels it.
 * writeToParcel and the Parcel constructor handle the same seven fields in the same order, with
 * the nested GoodsATX and ExtraBean carried as Parcelables, so any field change has to be made in
 * both.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean.goods;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class GoodsCardInfo implements Parcelable {

    @JSONField(name = "ad_ctx")
    @Nullable
    private GoodsATX adCtx;
    @JSONField(name = "creative_id")
    private long creativeId;
    @JSONField(name = "create_time")
    private long createTime;
    @JSONField(name = "creative_type")
    private int creativeType;
    @JSONField(name = "ad_cb")
    @Nullable
    private String adCb;
    /**
     * A long here, and it is parcelled with writeLong and readLong to match.
     */
    @JSONField(name = "card_type")
    private long cardType;
    @JSONField(name = "extra")
    @Nullable
    private ExtraBean extra;

    @Nullable
    public GoodsATX getAdCtx() {
        return adCtx;
    }

    public void setAdCtx(@Nullable GoodsATX adCtx) {
        this.adCtx = adCtx;
    }

    public long getCreativeId() {
        return creativeId;
    }

    public void setCreativeId(int creativeId) {
        this.creativeId = creativeId;
    }

    public int getCreativeType() {
        return creativeType;
    }

    public void setCreativeType(int creativeType) {
        this.creativeType = creativeType;
    }

    @Nullable
    public String getAdCb() {
        return adCb;
    }

    public void setAdCb(String adCb) {
        this.adCb = adCb;
    }

    public long getCardType() {
        return cardType;
    }

    public void setCardType(long cardType) {
        this.cardType = cardType;
    }

    @Nullable
    public ExtraBean getExtra() {
        return extra;
    }

    public void setExtra(ExtraBean extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the Parcel layout; the Parcel constructor must read adCtx,
        // creativeId, createTime, creativeType, adCb, cardType and extra in this same order.
        dest.writeParcelable(adCtx, flags);
        dest.writeLong(creativeId);
        dest.writeLong(createTime);
        dest.writeInt(creativeType);
        dest.writeString(adCb);
        dest.writeLong(cardType);
        dest.writeParcelable(extra, flags);
    }

    public GoodsCardInfo() {
    }

    /**
     * Mirrors writeToParcel field for field; reading a long where an int was written, or the
     * reverse, would shift every later value.
     */
    protected GoodsCardInfo(Parcel in) {
        this.adCtx = in.readParcelable(GoodsATX.class.getClassLoader());
        this.creativeId = in.readLong();
        this.createTime = in.readLong();
        this.creativeType = in.readInt();
        this.adCb = in.readString();
        this.cardType = in.readLong();
        this.extra = in.readParcelable(ExtraBean.class.getClassLoader());
    }

    /**
     * Used by Android, and by outer objects such as GoodsCardInfoWithATX, to rebuild this type
     * from a Parcel.
     */
    public static final Creator<GoodsCardInfo> CREATOR = new Creator<GoodsCardInfo>() {
        @Override
        public GoodsCardInfo createFromParcel(Parcel source) {
            return new GoodsCardInfo(source);
        }

        @Override
        public GoodsCardInfo[] newArray(int size) {
            return new GoodsCardInfo[size];
        }
    };
}
