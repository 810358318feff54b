package com.bilibili.app.comm.comment2.basemvvm.observable;

import java.io.Serializable;

/**
 * Represents a field that can be observed. Only notifies listeners for field changes when values change according to {@link Object#equals(Object)}
 */
public class ObservableEqualField<T> extends android.databinding.BaseObservable implements Serializable {
    static final long serialVersionUID = 1L;

    protected T mValue;

    public ObservableEqualField(T value) {
        mValue = value;
    }

    public ObservableEqualField() {}

    public T getValue() {
        return mValue;
    }

    public void set(T value) {
        // A null-safe change test. Null to null is no change, and any switch between null and
        // non-null notifies.
        if ((mValue == null && value != null) || (mValue != null && (value == null || !value.equals(mValue)))) {
            mValue = value;
            notifyChange();
        }
    }
}
