package common

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property delegate that runs its initializer on first read and may be set afterwards; reads and
 * writes hold one lock.
 */
open class SynchronizedMutableLazy<T>(private var initializer: (() -> T)?) : ReadWriteProperty<Any?, T> {
    private val lock = Any()
    private var value: Any? = UNSET

    fun getLock(): Any = lock

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = synchronized(lock) {
        if (value === UNSET) {
            value = initializer!!()
            initializer = null
        }
        value as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        synchronized(lock) {
            this.value = value
            initializer = null
        }
    }

    private object UNSET
}

fun <T> createLazy(initializer: () -> T): SynchronizedMutableLazy<T> = SynchronizedMutableLazy(initializer)
