/*
 * getValue returns initValue whenever nothing, or null, has been stored.
 */
package com.bilibili.bilibililive.ui.livestreaming.util

import android.arch.lifecycle.MutableLiveData

class ObservableValue<T>(private val initValue: T) : MutableLiveData<T>() {

    override fun getValue(): T {
        return super.getValue() ?: initValue
    }
}
