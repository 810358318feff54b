package com.bilibili.commons;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * Null-safe equality and copies of cloneable objects.
 */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static <T> T requireNonNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    /** A copy made by the object's own clone(); null for null, the object itself when it has none. */
    @SuppressWarnings("unchecked")
    public static <T> T clone(T object) {
        if (!(object instanceof Cloneable)) {
            return object;
        }
        if (object.getClass().isArray()) {
            int length = Array.getLength(object);
            Object copy = Array.newInstance(object.getClass().getComponentType(), length);
            System.arraycopy(object, 0, copy, 0, length);
            return (T) copy;
        }
        try {
            Method m = object.getClass().getMethod("clone");
            return (T) m.invoke(object);
        } catch (NoSuchMethodException e) {
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot clone " + object.getClass().getName(), e);
        }
    }
}
