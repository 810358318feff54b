package com.bilibili.okretro;

import android.support.annotation.Nullable;

/** An {@link ApiCallback} whose subclasses must take the data in {@link #onDataSuccess}. */
public abstract class BiliApiDataCallback<T> extends ApiCallback<T> {
    @Override
    public abstract void onDataSuccess(@Nullable T data);
}
