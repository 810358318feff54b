/*
 * Two-outcome listener: a result on success, otherwise a throwable.
 */
package com.bilibili.music.app.domain;

public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure(Throwable throwable);
}
