/*
 * Adds two SparseArray helpers: visiting each value in index order, and a named wrapper around
 * put.
 */
package com.bilibili.norraria.danmaku.global

import android.util.SparseArray

fun <E> SparseArray<E>.forEachValue(action: ((E) -> Unit)?) {
    var i = 0
    // The size is read once before the loop. A null action walks the entries but does nothing.
    val count = size()
    while (i < count) {
        action?.invoke(valueAt(i))
        i++
    }
}

fun <E> SparseArray<E>.putSocket(key: Int, value: E) {
    this.put(key, value)
}
