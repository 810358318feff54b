package com.bilibili.adcommon.basic;

/**
 * Generic supplier: provide returns a value of type T when called.
 */
public interface Provider<T> {
    T provide();
}
