/*
 * Holds a long for data binding whose first value can come from an InitCallback that is asked at
 * most once, on the first getValue, and then dropped. set stores a new value and calls
 * notifyChange only when it differs from the stored one. Parceling writes only the stored long,
 * and CREATOR rebuilds an instance from it with no callback.
 */
package com.bilibili.app.comm.comment2.basemvvm.observable;

import android.databinding.BaseObservable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LazyObservableLong extends BaseObservable implements Parcelable, Serializable {
    static final long serialVersionUID = 1L;

    public interface InitCallback {
        long getInitialValue();
    }

    private LazyObservableLong.InitCallback mCallback;
    private long mValue;

    public LazyObservableLong(long value) {
        mValue = value;
    }

    public LazyObservableLong(LazyObservableLong.InitCallback callback) {
        mCallback = callback;
    }

    public LazyObservableLong() {

    }

    /**
     * While a callback is pending, its result overwrites mValue even if set ran before, and the
     * callback is then cleared. From then on, reads return the stored value.
     */
    public synchronized long getValue() {
        if (mCallback != null) {
            mValue = mCallback.getInitialValue();
            mCallback = null;
        }
        return mValue;
    }

    public void set(long value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }

    public void setInitCallback(LazyObservableLong.InitCallback callback) {
        mCallback = callback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mValue);
    }

    public static final Creator<LazyObservableLong> CREATOR = new Creator<LazyObservableLong>() {
        @Override
        public LazyObservableLong createFromParcel(Parcel source) {
            return new LazyObservableLong(source.readLong());
        }

        @Override
        public LazyObservableLong[] newArray(int size) {
            return new LazyObservableLong[size];
        }
    };
}
