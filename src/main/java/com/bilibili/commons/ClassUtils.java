package com.bilibili.commons;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks on classes.
 */
public class ClassUtils {
    private static final Set<Class<?>> WRAPPERS = new HashSet<>(Arrays.<Class<?>>asList(
            Boolean.class, Byte.class, Character.class, Short.class, Integer.class, Long.class,
            Float.class, Double.class, Void.class));

    /**
     * Whether the class is a primitive type (int, boolean...) or the wrapper of one (Integer,
     * Boolean...). Null is neither.
     */
    public static boolean isPrimitiveOrWrapper(Class<?> type) {
        return type != null && (type.isPrimitive() || WRAPPERS.contains(type));
    }
}
