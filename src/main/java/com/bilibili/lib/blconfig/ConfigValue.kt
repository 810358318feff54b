package com.bilibili.lib.blconfig

import rx.Observable

interface ConfigValue<T : Any> {
    /**
     * Name of the response header the interceptor reads for this value.
     */
    val key: String
    val version: Long

    operator fun get(key: String, default: T? = null): T?

    /**
     * Updates this value from a response header.
     */
    fun setValue(value: String?)

    /**
     * Observe changes of this value.
     */
    val observeChanges: Observable<Long>
}
