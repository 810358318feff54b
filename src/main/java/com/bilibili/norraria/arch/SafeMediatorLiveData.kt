package com.bilibili.norraria.arch

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.Observer
import android.os.Looper

/**
 * MediatorLiveData whose observers run inside a [SafeObserver] named "alias_tag", as
 * [SafeMutableLiveData]'s do.
 */
open class SafeMediatorLiveData<T>(private val alias: String = "",
                                   private val errorBlock: (Throwable) -> Unit = {}) : MediatorLiveData<T>() {

    private val wrappers = HashMap<Observer<T>, Observer<T>>()

    fun observe(owner: LifecycleOwner, tag: String, observer: Observer<T>) = super.observe(owner, wrap(tag, observer))

    fun observeForever(tag: String, observer: Observer<T>) = super.observeForever(wrap(tag, observer))

    override fun removeObserver(observer: Observer<T>) = super.removeObserver(wrappers.remove(observer) ?: observer)

    /** Sets the value on the main thread, posts it from any other. */
    fun setValueSafely(value: T?) {
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
    }

    private fun wrap(tag: String, observer: Observer<T>) = wrappers.getOrPut(observer) {
        object : SafeObserver<T>(alias + "_" + tag, errorBlock) {
            override fun process(t: T?) = observer.onChanged(t)
        }
    }
}
