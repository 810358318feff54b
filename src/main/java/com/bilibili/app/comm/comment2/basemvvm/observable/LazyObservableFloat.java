package com.bilibili.app.comm.comment2.basemvvm.observable;

import android.databinding.BaseObservable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Observable float whose value can come from an initializer that runs on the first read instead of
 * at construction.
 */
public class LazyObservableFloat extends BaseObservable implements Parcelable, Serializable {
    static final long serialVersionUID = 1;
    public static final Creator<LazyObservableFloat> CREATOR = new Creator<LazyObservableFloat>() {
        @Override
        public LazyObservableFloat createFromParcel(Parcel parcel) {
            return new LazyObservableFloat(parcel.readFloat());
        }

        @Override
        public LazyObservableFloat[] newArray(int size) {
            return new LazyObservableFloat[size];
        }
    };
    private float mValue;
    private FloatInitializer mCallback;

    /**
     * Creates an ObservableFloat that is initialized to <code>value</code>.
     */
    public LazyObservableFloat(float value) {
        mValue = value;
    }

    /**
     * The initializer is not called here; getValue runs it on the first read.
     */
    public LazyObservableFloat(FloatInitializer initializer) {
        mCallback = initializer;
    }

    /**
     * Creates an ObservableFloat that is initialized to <code>0f</code>.
     */
    public LazyObservableFloat() {
    }

    /**
     * The stored value of the float.
     *
     * @return The stored value of the float.
     */
    public synchronized float getValue() {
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
    public void set(float value) {
        // Observers are notified only when the value differs by plain != comparison.
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }

    /**
     * Replacing the initializer makes the next getValue recompute and overwrite the stored value.
     */
    public void setInitCallback(FloatInitializer initCallback) {
        this.mCallback = initCallback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the stored value is written; the initializer is not parcelled.
        out.writeFloat(mValue);
    }

    public interface FloatInitializer {
        float computeValue();
    }
}
