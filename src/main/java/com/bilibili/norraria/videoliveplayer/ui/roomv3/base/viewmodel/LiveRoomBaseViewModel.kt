/*
 * Base ViewModel that is also its own LifecycleOwner. Its lifecycle is driven to RESUMED at
 * construction and to DESTROYED in onCleared, so observers bound to it stay active for the
 * ViewModel's whole life. On clearing, both Rx data holders of roomData are completed first, and
 * only then is the lifecycle destroyed.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.ViewModel
import android.support.annotation.CallSuper
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData

/**
 * 封装一些公用的方法
 */
open class LiveRoomBaseViewModel(val roomData: LiveRoomData) : ViewModel(), LifecycleOwner {
    private val lifecycleRegistry = LifecycleRegistry(this)

    init {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun getLifecycle(): Lifecycle = getLifecycleRegistry()

    open fun getLifecycleRegistry(): LifecycleRegistry = lifecycleRegistry

    open fun shouldRetainData() = false

    open fun onViewReady() {
        // do nothing
    }

    /**
     * Subclasses that override this must call super; otherwise the Rx data is never completed and
     * the lifecycle never reaches DESTROYED.
     */
    @CallSuper
    override fun onCleared() {
        super.onCleared()
        roomData.mainRxData.complete()
        roomData.serializedRxData.complete()

        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }
}
