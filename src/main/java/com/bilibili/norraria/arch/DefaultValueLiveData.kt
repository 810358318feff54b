package com.bilibili.norraria.arch

/**
 * An explicitly set null also reads back as defaultValue.
 */
class DefaultValueLiveData<T>(private val defaultValue: T,
                              alias: String,
                              errorBlock: (Throwable) -> Unit = {}) : SafeMutableLiveData<T>(alias, errorBlock) {

    /**
     * Falls back to [defaultValue] while no value is set.
     */
    override fun getValue(): T {
        return super.getValue() ?: defaultValue
    }

    /** The value, as getValue reads it; setting it sets the value on the calling (main) thread. */
    var currentValue: T
        get() = getValue()
        set(value) {
            setValue(value)
        }
}
