/*
 * Derives a mediator LiveData whose value is block applied to each value the source emits.
 */
package com.bilibili.norraria.arch

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer

fun <X, Y> map(source: LiveData<X>, block: (X) -> Y): SafeMediatorLiveData<Y> {
    val result = SafeMediatorLiveData<Y>()
    result.addSource(source, Observer<X> { x -> result.value = block.invoke(x as X) })
    return result
}
