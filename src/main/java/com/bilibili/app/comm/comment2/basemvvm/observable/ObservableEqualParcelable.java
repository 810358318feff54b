/*
 * Adds parceling to ObservableEqualField for Parcelable values. The current value is written as a
 * nested Parcelable, and CREATOR reads it back into a new holder without a listener list.
 */
package com.bilibili.app.comm.comment2.basemvvm.observable;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Equal field for parcelable objects
 */
public class ObservableEqualParcelable<T extends Parcelable> extends ObservableEqualField<T> implements Parcelable, Serializable {
    static final long serialVersionUID = 1L;

    public ObservableEqualParcelable(T value) {
        super(value);
    }

    public ObservableEqualParcelable() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getValue(), 0);
    }

    public static final Creator<ObservableEqualParcelable> CREATOR = new Creator<ObservableEqualParcelable>() {
        @Override
        public ObservableEqualParcelable createFromParcel(Parcel source) {
            // readParcelable resolves the stored class through this anonymous Creator's class
            // loader, so the value's class must be loadable from there. A null value written out
            // comes back as null.
            return new ObservableEqualParcelable(source.readParcelable(this.getClass().getClassLoader()));
        }

        @Override
        public ObservableEqualParcelable[] newArray(int size) {
            return new ObservableEqualParcelable[size];
        }
    };
}
