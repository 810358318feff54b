package com.bilibili.okretro;

import android.support.annotation.Nullable;

import retrofit2.Callback;

/**
 * A retrofit callback over the whole answer: subclasses read the response, hand what it carries to
 * {@link #onSuccess} or {@link #onError}, and deliver nothing once {@link #isCancel()} is true.
 */
public abstract class BaseApiCallback<T> implements Callback<T> {

    public boolean isCancel() {
        return false;
    }

    public abstract void onSuccess(@Nullable T t);

    public abstract void onError(Throwable t);
}
