/*
 * Observable field whose value can be computed on first read by a FieldInitializer instead of at
 * construction.
 */
package com.bilibili.app.comm.comment2.basemvvm.observable;

public final class LazyObservableField<T> extends ObservableEqualField<T> {
    private FieldInitializer<T> mCallback;

    /**
     * Creates an ObservableField that is initialized to <code>value</code>.
     */
    public LazyObservableField(T value) {
            super(value);
    }
    
    public LazyObservableField(FieldInitializer<T> initializer) {
    	mCallback = initializer;
    }

    /**
     * Creates an ObservabeField with a null value.
     */
    public LazyObservableField() {
        super();
    }

    @Override
    public synchronized T getValue() {
        // The initializer runs only while the value is null, and is then dropped. It therefore
        // runs at most once, even if it returns null, and is never used if a value was set
        // earlier.
        if (mValue == null && mCallback != null) {
            mValue = mCallback.computeValue();
            mCallback = null;
        }
        return super.getValue();
    }
    
    public void setInitCallback(FieldInitializer<T> initCallback) {
    	this.mCallback = initCallback;
    }

    public interface FieldInitializer<T> {
        T computeValue();
    }
}
