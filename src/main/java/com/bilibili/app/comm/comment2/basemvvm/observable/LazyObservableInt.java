package com.bilibili.app.comm.comment2.basemvvm.observable;

import android.databinding.BaseObservable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Observable int whose value can come from an initializer that runs on the first read instead of
 * at construction.
 */
public class LazyObservableInt extends BaseObservable implements Parcelable, Serializable {
    static final long serialVersionUID = 1;
    public static final Creator<LazyObservableInt> CREATOR = new Creator<LazyObservableInt>() {
        @Override
        public LazyObservableInt createFromParcel(Parcel parcel) {
            return new LazyObservableInt(parcel.readInt());
        }

        @Override
        public LazyObservableInt[] newArray(int size) {
            return new LazyObservableInt[size];
        }
    };
    private int mValue;
    private IntInitializer mCallback;

    /**
     * Creates an ObservableInt that is initialized to <code>value</code>.
     */
    public LazyObservableInt(int value) {
        mValue = value;
    }

    /**
     * The initializer is not called here; getValue runs it on the first read.
     */
    public LazyObservableInt(IntInitializer initializer) {
        mCallback = initializer;
    }

    /**
     * Creates an ObservableInt that is initialized to <code>0</code>.
     */
    public LazyObservableInt() {
    }

    /**
     * The stored value of the int.
     *
     * @return The stored value of the int.
     */
    public synchronized int getValue() {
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
    public void set(int value) {
        // Observers are notified only when the value actually changes.
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }

    /**
     * Replacing the initializer makes the next getValue recompute and overwrite the stored value.
     */
    public void setInitCallback(IntInitializer initCallback) {
        this.mCallback = initCallback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the stored value is written; the initializer is not parcelled.
        out.writeInt(mValue);
    }

    public interface IntInitializer {
        int computeValue();
    }
}
