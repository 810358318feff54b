/*
 * Checked exception carrying an integer error code along with either a wrapped cause or a message;
 * getCode returns the code given at construction.
 */
package com.bilibili.lib.mod.exception;

import android.support.annotation.Nullable;

/**
 * 资源组件化异常类.
 */
public class ModException extends Exception {
    private int mCode;

    public ModException(int code, Exception e) {
        super(e);
        mCode = code;
    }

    public ModException(int code, @Nullable String msg) {
        super(msg);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
