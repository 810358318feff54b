/*
 * Wraps MallDataCallback so that results reach onSuccess2 or onError only when isViewInactive
 * allows it. The VisibilityState is held weakly, so a pending request does not keep the screen in
 * memory. Once that object is collected, both results are dropped.
 */
package com.mall.base;

import com.mall.base.net.MallDataCallback;

import java.lang.ref.WeakReference;

/**
 * 防止被回收问题
 */

public abstract class SafeCallback<T> implements MallDataCallback<T> {

    private WeakReference<VisibilityState> viewRef;
    //不同的视图对应相应的 callback
    public SafeCallback(VisibilityState visibleState) {
        viewRef = new WeakReference<>(visibleState);
    }

    @Override
    final public void onSuccess(T data) {
        if (!isViewInactive()) {
            onSuccess2(data);
        }
    }

    public abstract void onSuccess2(T data);

    public abstract void onError(Throwable error);

    @Override
    final public void onFailure(Throwable error) {
        if (!isViewInactive()) {
            onError(error);
        }
    }

    private boolean isViewInactive() {
        if (viewRef != null) {
            VisibilityState view = viewRef.get();
            return view == null || view.getState() == 1;
        }
        return false;
    }
}
