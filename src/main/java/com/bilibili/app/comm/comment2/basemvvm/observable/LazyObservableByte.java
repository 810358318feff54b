package com.bilibili.app.comm.comment2.basemvvm.observable;

import android.databinding.BaseObservable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Observable byte whose value can come from an initializer that runs on the first read instead of
 * at construction.
 */
public class LazyObservableByte extends BaseObservable implements Parcelable, Serializable {
    static final long serialVersionUID = 1;
    public static final Creator<LazyObservableByte> CREATOR = new Creator<LazyObservableByte>() {
        @Override
        public LazyObservableByte createFromParcel(Parcel parcel) {
            return new LazyObservableByte(parcel.readByte());
        }

        @Override
        public LazyObservableByte[] newArray(int size) {
            return new LazyObservableByte[size];
        }
    };
    private byte mValue;
    private ByteInitializer mCallback;

    /**
     * Creates an ObservableByte that is initialized to <code>value</code>.
     */
    public LazyObservableByte(byte value) {
        mValue = value;
    }

    /**
     * The initializer is not called here; getValue runs it on the first read.
     */
    public LazyObservableByte(ByteInitializer initializer) {
        mCallback = initializer;
    }

    /**
     * Creates an ObservableByte that is initialized to <code>0</code>.
     */
    public LazyObservableByte() {
    }

    /**
     * The stored value of the byte.
     *
     * @return The stored value of the byte.
     */
    public synchronized byte getValue() {
        // Runs the initializer at most once, then drops it. The method is synchronized so
        // concurrent first reads compute only once.
        if (mCallback != null) {
            mValue = mCallback.computeValue();
            mCallback = null;
        }
        return mValue;
    }

    /**
     * Sets the stored value. This will notify any observers registered via a data binding.
     *
     * @param value The new value
     */
    public void set(byte value) {
        // Observers are notified only when the value actually changes.
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }

    /**
     * Replacing the initializer makes the next getValue recompute and overwrite the stored value.
     */
    public void setInitCallback(ByteInitializer initCallback) {
        this.mCallback = initCallback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the stored value is written; the initializer is not parcelled.
        out.writeByte(mValue);
    }

    public interface ByteInitializer {
        byte computeValue();
    }
}
