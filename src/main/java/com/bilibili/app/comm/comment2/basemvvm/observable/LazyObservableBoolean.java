package com.bilibili.app.comm.comment2.basemvvm.observable;

import android.databinding.BaseObservable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Observable boolean whose value can come from an initializer that runs on the first read instead
 * of at construction.
 */
public class LazyObservableBoolean extends BaseObservable implements Parcelable, Serializable {
    static final long serialVersionUID = 1;
    public static final Creator<LazyObservableBoolean> CREATOR = new Creator<LazyObservableBoolean>() {
        @Override
        public LazyObservableBoolean createFromParcel(Parcel parcel) {
            return new LazyObservableBoolean(parcel.readInt() == 1);
        }

        @Override
        public LazyObservableBoolean[] newArray(int size) {
            return new LazyObservableBoolean[size];
        }
    };
    private boolean mValue;
    private BooleanInitializer mCallback;

    /**
     * Creates an ObservableBoolean that is initialized to <code>value</code>.
     */
    public LazyObservableBoolean(boolean value) {
        mValue = value;
    }

    /**
     * The initializer is not called here; getValue runs it on the first read.
     */
    public LazyObservableBoolean(BooleanInitializer initializer) {
        mCallback = initializer;
    }

    /**
     * Creates an ObservableBoolean that is initialized to <code>false</code>.
     */
    public LazyObservableBoolean() {
    }

    /**
     * The stored value of the boolean.
     *
     * @return The stored value of the boolean.
     */
    public synchronized boolean getValue() {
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
    public void set(boolean value) {
        // Observers are notified only when the value actually changes.
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }

    /**
     * Replacing the initializer makes the next getValue recompute and overwrite the stored value.
     */
    public void setInitCallback(BooleanInitializer initCallback) {
        this.mCallback = initCallback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the stored value is written, as 1 or 0, and CREATOR reads it back with == 1. The
        // initializer is not parcelled.
        out.writeInt(mValue ? 1 : 0);
    }

    public interface BooleanInitializer {
        boolean computeValue();
    }
}
