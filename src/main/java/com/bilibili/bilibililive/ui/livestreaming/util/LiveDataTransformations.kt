/*
 * Maps each value of the source LiveData through func into a MediatorLiveData; values flow only
 * while the result has active observers, and func must accept null.
 */
package com.bilibili.bilibililive.ui.livestreaming.util

import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.support.annotation.MainThread
import android.arch.core.util.Function as MapFunction

@MainThread
fun <X, Y> MutableLiveData<X>.map(func: MapFunction<X, Y>): MutableLiveData<Y> {
    val result = MediatorLiveData<Y>()
    result.addSource(this, object : Observer<X> {
        override fun onChanged(value: X?) {
            result.setValue(func.apply(value))
        }
    })
    return result
}
