/*
 * Response page of payment orders plus a total count, parsed by fastjson into a BaseResponse
 * subclass and parcelable for passing between Android components. The list is written as a typed
 * list and rebuilt with PayOrder.CREATOR, then the count follows.
 */
package com.bilibili.bilibililive.api.entities.wallet;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.okretro.BaseResponse;

import java.util.List;

/**
 * 支付订单列表
 */
@Keep
public class PayOrderList extends BaseResponse implements Parcelable {

    /**
     * 支付订单列表
     */
    @JSONField(name = "list")
    public List<PayOrder> mList;

    /**
     * 总数
     */
    @JSONField(name = "totalCount")
    public int mTotalCount;


    /**
     * Treats a missing list the same as a list with no entries.
     */
    public boolean isEmpty() {
        return mList == null || mList.isEmpty();
    }

    public PayOrderList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the list and the count are parceled; fields inherited from BaseResponse are not
        // written.
        dest.writeTypedList(this.mList);
        dest.writeInt(this.mTotalCount);
    }

    protected PayOrderList(Parcel in) {
        // createTypedArrayList returns null when a null list was written, so isEmpty still answers
        // true afterwards.
        this.mList = in.createTypedArrayList(PayOrder.CREATOR);
        this.mTotalCount = in.readInt();
    }

    public static final Parcelable.Creator<PayOrderList> CREATOR = new Parcelable
            .Creator<PayOrderList>() {
        public PayOrderList createPayOrderList(Parcel source) {
            return new PayOrderList(source);
        }

        public PayOrderList[] createPayOrderListArray(int size) {
            return new PayOrderList[size];
        }

        @Override
        public PayOrderList createFromParcel(final Parcel source) {
            return createPayOrderList(source);
        }

        @Override
        public PayOrderList[] newArray(final int size) {
            return createPayOrderListArray(size);
        }
    };
}
