/*
 * Caches the initializer's first result, null included, behind a private sentinel; if the
 * initializer throws, nothing is stored and the next read calls it again.
 */
package com.bilibili.norraria.videoliveplayer.ui

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ViewPropertyDelegate<T, V>(private val initializer: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {
    private var value: Any? = Uninitialized

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (value == Uninitialized) value = initializer(thisRef, property)
        return value as V
    }

    private object Uninitialized
}
