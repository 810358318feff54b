package com.bilibili.norraria.arch

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer

// LiveData's members under the short names that the live Kotlin calls them by: b(value) sets the
// value (its callers run on the main thread: API callbacks, main-scheduler subscribers, @MainThread
// transformations), a() reads it, a(observer) observes it with no lifecycle (a view model's own),
// b(observer) stops that.

fun <T> MutableLiveData<T>.b(value: T?) = setValue(value)

fun <T> LiveData<T>.a(): T? = value

@Suppress("UNCHECKED_CAST")
fun <T> LiveData<T>.a(observer: Observer<in T>) = observeForever(observer as Observer<T>)

@Suppress("UNCHECKED_CAST")
fun <T> LiveData<T>.b(observer: Observer<in T>) = removeObserver(observer as Observer<T>)
