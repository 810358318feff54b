/*
 * Holds a value only weakly so it can still be garbage-collected; set replaces it,
 * isReferenceAlive checks it, and clear drops it.
 */
package com.bilibili.column.ui.base;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class WeakReferenceHolder<V> {
    protected Reference<V> reference;

    public void set(V v) {
        this.reference = new WeakReference<>(v);
    }

    /**
     * Returns null once the value is collected; call isReferenceAlive first.
     */
    protected V get() {
        return reference.get();
    }

    public boolean isReferenceAlive() {
        return null != reference && null != reference.get();
    }

    public void clear() {
        if (null != reference) {
            reference.clear();
            reference = null;
        }
    }
}
