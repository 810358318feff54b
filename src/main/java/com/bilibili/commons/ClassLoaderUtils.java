package com.bilibili.commons;

/**
 * Loads classes by name with the loader of this class.
 */
public final class ClassLoaderUtils {
    private ClassLoaderUtils() {
    }

    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        return Class.forName(className, false, ClassLoaderUtils.class.getClassLoader());
    }

    /** The class, initialized. */
    public static Class<?> forName(String className) throws ClassNotFoundException {
        return Class.forName(className, true, ClassLoaderUtils.class.getClassLoader());
    }
}
