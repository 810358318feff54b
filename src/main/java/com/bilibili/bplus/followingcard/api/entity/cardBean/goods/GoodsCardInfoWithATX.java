/*
 * Pairs a goods ad context with its ad info, both filled from JSON and both parcelled as nested
 * Parcelables. The ctrl list is skipped by JSON and never written to the Parcel, so it is null
 * after parsing and after a Parcel round trip until code sets it.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean.goods;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;

import java.util.List;

@Keep
public class GoodsCardInfoWithATX implements Parcelable {

    @JSONField(name = "ad_ctx")
    @Nullable
    private GoodsATX adCtx;
    @JSONField(name = "ad_info")
    @Nullable
    private GoodsCardInfo adInfo;
    /**
     * Excluded from JSON and from writeToParcel, so it must be set again on any instance rebuilt
     * from a Parcel.
     */
    @JSONField(deserialize = false, serialize = false)
    @Nullable
    public List<ControlIndex> ctrl;

    public List<ControlIndex> getCtrl() {
        return ctrl;
    }

    public void setCtrl(List<ControlIndex> ctrl) {
        this.ctrl = ctrl;
    }

    @Nullable
    public GoodsATX getAdCtx() {
        return adCtx;
    }

    public void setAdCtx(@Nullable GoodsATX adCtx) {
        this.adCtx = adCtx;
    }

    @Nullable
    public GoodsCardInfo getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(@Nullable GoodsCardInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // adCtx is written before adInfo, and the Parcel constructor reads them in that order.
        dest.writeParcelable(this.adCtx, flags);
        dest.writeParcelable(this.adInfo, flags);
    }

    public GoodsCardInfoWithATX() {
    }

    /**
     * Each nested object is read with its own class's loader so its CREATOR can rebuild it; ctrl
     * is left null.
     */
    protected GoodsCardInfoWithATX(Parcel in) {
        this.adCtx = in.readParcelable(GoodsATX.class.getClassLoader());
        this.adInfo = in.readParcelable(GoodsCardInfo.class.getClassLoader());
    }

    public static final Creator<GoodsCardInfoWithATX> CREATOR = new Creator<GoodsCardInfoWithATX>() {
        @Override
        public GoodsCardInfoWithATX createFromParcel(Parcel source) {
            return new GoodsCardInfoWithATX(source);
        }

        @Override
        public GoodsCardInfoWithATX[] newArray(int size) {
            return new GoodsCardInfoWithATX[size];
        }
    };
}
