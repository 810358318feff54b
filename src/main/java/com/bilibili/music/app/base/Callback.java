package com.bilibili.music.app.base;

/**
 * Hands a page its presenter: presenters call onResult, pages take it in onResult or setPresenter.
 */
public interface Callback<T> {
    default void onResult(T data) {
        setPresenter(data);
    }

    default void setPresenter(T presenter) {
    }
}
