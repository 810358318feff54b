package com.bilibili.music.app.base;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

/**
 * 视图声明周期方法监听
 */
public interface LifecyclePresenter extends LifecycleObserver {

    /**
     * 视图创建
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void attach();

    /**
     * 视图销毁
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void detach();

}
