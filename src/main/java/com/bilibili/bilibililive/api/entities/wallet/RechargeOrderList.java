/*
 * Response page of recharge orders with a total count, parsed by fastjson as a BaseResponse
 * subclass and parcelable between Android components. Each order is written through writeTypedList
 * and rebuilt with RechargeOrder.CREATOR, and the count is written after the list.
 */
package com.bilibili.bilibililive.api.entities.wallet;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.okretro.BaseResponse;

import java.util.List;

/**
 * 充值订单列表
 */
@Keep
public class RechargeOrderList extends BaseResponse implements Parcelable {
    /**
     * 充值订单列表
     */
    @JSONField(name = "list")
    public List<RechargeOrder> mList;

    /**
     * 总的数目
     */
    @JSONField(name = "totalCount")
    public int mTotalCount;

    /**
     * A null list and an empty list both count as empty.
     */
    public boolean isEmpty() {
        return mList == null || mList.isEmpty();
    }

    public RechargeOrderList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the list and the count are parceled; inherited BaseResponse fields are not written.
        dest.writeTypedList(this.mList);
        dest.writeInt(this.mTotalCount);
    }

    protected RechargeOrderList(Parcel in) {
        // Must read the list before the count to match the write order; a null list that was
        // written comes back as null.
        this.mList = in.createTypedArrayList(RechargeOrder.CREATOR);
        this.mTotalCount = in.readInt();
    }

    public static final Parcelable.Creator<RechargeOrderList> CREATOR = new Parcelable
            .Creator<RechargeOrderList>() {
        public RechargeOrderList createRechargeOrderList(Parcel source) {
            return new RechargeOrderList(source);
        }

        public RechargeOrderList[] createRechargeOrderListArray(int size) {
            return new RechargeOrderList[size];
        }

        @Override
        public RechargeOrderList createFromParcel(final Parcel source) {
            return createRechargeOrderList(source);
        }

        @Override
        public RechargeOrderList[] newArray(final int size) {
            return createRechargeOrderListArray(size);
        }
    };
}
