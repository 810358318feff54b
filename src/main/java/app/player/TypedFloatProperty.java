package app.player;

import android.util.Property;

/**
 * A typed Float representation of {@link android.util.Property} that forwards boxed values
 * to a primitive float setter.
 */
public abstract class TypedFloatProperty<T> extends Property<T, Float> {

    /**
     * Boxed values from the animation framework always go through the final setBoxedValue to the
     * primitive setter.
     */
    @Override
    public void set(T object, Float value) {
        setBoxedValue(object, value);
    }

    /**
     * A constructor that takes a name.
     */
    public TypedFloatProperty(String name) {
        super(Float.class, name);
    }

    /**
     * A setter that sets a Float value.
     */
    public final void setBoxedValue(T object, Float value) {
        // Unboxing a null value throws NullPointerException.
        setFloatValue(object, value);
    }

    /**
     * A float setter, called when the property value changes.
     *
     * @param object the object whose value is being animated
     * @param value the new value
     */
    public abstract void setFloatValue(T object, float value);
}
