package com.bilibili.lib.v8;

/** Stand-in for the V8 binding's native object base (see {@link V8Engine}): registering a class does nothing. */
public class JNIObject {
    public static void registerClass(Class<?> clazz) {
    }
}
