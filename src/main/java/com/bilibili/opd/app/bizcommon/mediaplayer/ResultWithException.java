/*
 * Carries a result together with an optional Throwable raised while producing it, so a failure can
 * travel alongside a still-usable value.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer;

import android.support.annotation.Nullable;

// 结果以及产生结果过程中出现的异常(可能为null)
public class ResultWithException<T> {
    public T result;
    public Throwable throwable;

    public ResultWithException(T result, @Nullable Throwable throwable) {
        this.result = result;
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        return "EmitsWithException{" +
                "t=" + result +
                ", throwable=" + throwable +
                '}';
    }
}
