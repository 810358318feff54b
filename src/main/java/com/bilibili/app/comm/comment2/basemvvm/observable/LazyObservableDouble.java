package com.bilibili.app.comm.comment2.basemvvm.observable;

import android.databinding.BaseObservable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Observable double whose value can come from an initializer that runs on the first read instead
 * of at construction.
 */
public class LazyObservableDouble extends BaseObservable implements Parcelable, Serializable {
    static final long serialVersionUID = 1;
    public static final Creator<LazyObservableDouble> CREATOR = new Creator<LazyObservableDouble>() {
        @Override
        public LazyObservableDouble createFromParcel(Parcel parcel) {
            return new LazyObservableDouble(parcel.readDouble());
        }

        @Override
        public LazyObservableDouble[] newArray(int size) {
            return new LazyObservableDouble[size];
        }
    };
    private double mValue;
    private DoubleInitializer mCallback;

    /**
     * Creates an ObservableDouble that is initialized to <code>value</code>.
     */
    public LazyObservableDouble(double value) {
        mValue = value;
    }

    /**
     * The initializer is not called here; getValue runs it on the first read.
     */
    public LazyObservableDouble(DoubleInitializer initializer) {
        mCallback = initializer;
    }

    /**
     * Creates an ObservableDouble that is initialized to <code>0</code>.
     */
    public LazyObservableDouble() {
    }

    /**
     * The stored value of the double.
     *
     * @return The stored value of the double.
     */
    public synchronized double getValue() {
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
    public void set(double value) {
        // Observers are notified only when the value differs by plain != comparison.
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }

    /**
     * Replacing the initializer makes the next getValue recompute and overwrite the stored value.
     */
    public void setInitCallback(DoubleInitializer initCallback) {
        this.mCallback = initCallback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the stored value is written; the initializer is not parcelled.
        out.writeDouble(mValue);
    }

    public interface DoubleInitializer {
        double computeValue();
    }
}
