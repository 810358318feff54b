package com.bilibili.music.app.base;

/**
 * Single-method interface, so callers can pass a lambda.
 */
public interface Callback<T> {
    void onResult(T data);
}
