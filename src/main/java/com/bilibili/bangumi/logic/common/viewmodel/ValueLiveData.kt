package com.bilibili.bangumi.logic.common.viewmodel

import android.arch.lifecycle.MutableLiveData

/**
 * like [MutableLiveData] but provide initial value
 */
class ValueLiveData<T>(initial: T) : MutableLiveData<T>() {

    /**
     * setValue requires the main thread, so construct this on the main thread.
     */
    init {
        value = initial
    }
}
