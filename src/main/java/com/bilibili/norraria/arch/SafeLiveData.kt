/*
 * Helpers to re-emit or conditionally set the value.
 */
package com.bilibili.norraria.arch

fun <T> SafeMutableLiveData<T>.refresh() {
    value = value
}

fun <T> SafeMutableLiveData<T>.setValueIfChanged(value: T?) {
    // Skips null on DefaultValueLiveData instances.
    if (value != null || this !is DefaultValueLiveData<*>) {
        if (getValue() != value) {
            setValue(value)
        }
    }
}
