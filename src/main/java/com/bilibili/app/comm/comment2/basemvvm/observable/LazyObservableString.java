/*
 * Holds a String for data binding whose value can be filled lazily by an InitCallback. Unlike the
 * numeric holders, the callback is consulted only while no value is stored. set compares with
 * TextUtils.equals and notifies only on a change, and parceling carries just the string.
 */
package com.bilibili.app.comm.comment2.basemvvm.observable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class LazyObservableString extends android.databinding.BaseObservable implements Parcelable, Serializable {
    static final long serialVersionUID = 1L;

    public interface InitCallback {
        String getInitialValue();
    }

    private LazyObservableString.InitCallback mCallback;
    private String mValue;

    public LazyObservableString(String value) {
        mValue = value;
    }

    public LazyObservableString(LazyObservableString.InitCallback callback) {
        mCallback = callback;
    }

    public LazyObservableString() {

    }

    /**
     * A non-null value from the constructor or set means the callback is never asked and stays
     * registered. If the value later becomes null again, the next read runs it. A callback
     * returning null is still cleared, and null is returned.
     */
    public String getValue() {
        if (mValue == null) {
            if (mCallback != null) {
                mValue = mCallback.getInitialValue();
                mCallback = null;
            }
        }
        return mValue;
    }

    public void set(String value) {
        // TextUtils.equals counts two nulls as equal, so set(null) on a null value does not
        // notify.
        if (!TextUtils.equals(value, mValue)) {
            mValue = value;
            notifyChange();
        }
    }

    public void setInitCallback(LazyObservableString.InitCallback callback) {
        mCallback = callback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mValue);
    }

    public static final Creator<LazyObservableString> CREATOR = new Creator<LazyObservableString>() {
        @Override
        public LazyObservableString createFromParcel(Parcel source) {
            return new LazyObservableString(source.readString());
        }

        @Override
        public LazyObservableString[] newArray(int size) {
            return new LazyObservableString[size];
        }
    };
}
