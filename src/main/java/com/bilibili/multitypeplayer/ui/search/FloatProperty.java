/*
 * Adapts android.util.Property to float values: set casts the target to T and the value to Float,
 * and setFloatValue then receives it unboxed.
 */
package com.bilibili.multitypeplayer.ui.search;

import android.util.Property;

public abstract class FloatProperty<T> extends Property {

    public FloatProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public void set(Object object, Object value) {
        setValue((T) object, (Float) value);
    }

    public final void setValue(T object, Float value) {
        setFloatValue(object, value);
    }

    public abstract void setFloatValue(T object, float value);
}
