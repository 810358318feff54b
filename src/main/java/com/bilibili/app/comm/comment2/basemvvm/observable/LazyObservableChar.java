package com.bilibili.app.comm.comment2.basemvvm.observable;

import android.databinding.BaseObservable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Observable char whose value can come from an initializer that runs on the first read instead of
 * at construction.
 */
public class LazyObservableChar extends BaseObservable implements Parcelable, Serializable {
    static final long serialVersionUID = 1;
    public static final Creator<LazyObservableChar> CREATOR = new Creator<LazyObservableChar>() {
        @Override
        public LazyObservableChar createFromParcel(Parcel parcel) {
            // The char travels as an int and is cast back here.
            return new LazyObservableChar((char) parcel.readInt());
        }

        @Override
        public LazyObservableChar[] newArray(int size) {
            return new LazyObservableChar[size];
        }
    };
    private char mValue;
    private CharInitializer mCallback;

    /**
     * Creates an ObservableChar that is initialized to <code>value</code>.
     */
    public LazyObservableChar(char value) {
        mValue = value;
    }

    /**
     * The initializer is not called here; getValue runs it on the first read.
     */
    public LazyObservableChar(CharInitializer initializer) {
        mCallback = initializer;
    }

    /**
     * Creates an ObservableChar that is initialized to the value <code>0</code>.
     */
    public LazyObservableChar() {
    }

    /**
     * The stored value of the char.
     *
     * @return The stored value of the char.
     */
    public synchronized char getValue() {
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
    public void set(char value) {
        // Observers are notified only when the value actually changes.
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }

    /**
     * Replacing the initializer makes the next getValue recompute and overwrite the stored value.
     */
    public void setInitCallback(CharInitializer initCallback) {
        this.mCallback = initCallback;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the stored value is written, widened to int; the initializer is not parcelled.
        out.writeInt(mValue);
    }

    public interface CharInitializer {
        char computeValue();
    }
}
