package app.player;

import android.util.Property;

/**
 * A base class implementation of {@link android.util.Property Property} that is used to model
 * the float property to ease the setup and use of mutable float properties on a class.
 *
 * <p>See <href>{@link Property Property}</href> for more details.</p>
 *
 * @param <T> The class on which the Property is declared.
 *
 */
public abstract class FloatProperty<T> extends Property<T, Float> {

    public FloatProperty(String name) {
        super(Float.class, name);
    }

    public abstract void setValue(T object, float value);

    /**
     * The boxed setter unboxes and forwards to setValue. It is final so subclasses only implement
     * the primitive form. A null value throws a NullPointerException.
     */
    @Override
    final public void set(T object, Float value) {
        setValue(object, value.floatValue());
    }

}
