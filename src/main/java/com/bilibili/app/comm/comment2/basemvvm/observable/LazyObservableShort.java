/*
 * Holds a short for data binding, with an optional InitCallback that supplies the value on the
 * first getValue and is then cleared. set notifies listeners only on a real change. The value
 * crosses a Parcel as an int because Parcel has no short writer.
 */
package com.bilibili.app.comm.comment2.basemvvm.observable;

import android.databinding.BaseObservable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LazyObservableShort extends BaseObservable implements Parcelable, Serializable {
    static final long serialVersionUID = 1L;

    public interface InitCallback {
        short getInitialValue();
    }

    private LazyObservableShort.InitCallback mCallback;
    private short mValue;

    public LazyObservableShort(short value) {
        mValue = value;
    }

    public LazyObservableShort(LazyObservableShort.InitCallback callback) {
        mCallback = callback;
    }

    public LazyObservableShort() {

    }

    /**
     * The callback runs at most once per pending callback, and its result replaces whatever set
     * stored earlier. Synchronization covers only this method.
     */
    public synchronized short getValue() {
        if (mCallback != null) {
            mValue = mCallback.getInitialValue();
            mCallback = null;
        }
        return mValue;
    }

    public void set(short value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }

    public void setInitCallback(LazyObservableShort.InitCallback callback) {
        mCallback = callback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The short is widened to int here, and createFromParcel casts it back, so a value such as
        // -7 round-trips unchanged.
        dest.writeInt(mValue);
    }

    public static final Creator<LazyObservableShort> CREATOR = new Creator<LazyObservableShort>() {
        @Override
        public LazyObservableShort createFromParcel(Parcel source) {
            return new LazyObservableShort((short)source.readInt());
        }

        @Override
        public LazyObservableShort[] newArray(int size) {
            return new LazyObservableShort[size];
        }
    };
}
