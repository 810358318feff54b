/*
 * Wraps its builder instead of copying from it. enabled reads the builder's value on every access,
 * so a later setEnabled on the same builder changes configs that were already built.
 */
package com.bilibili.norraria.pkwidget.widget

class ToggleConfig private constructor(private val builder: ToggleConfig.Builder) {
    
    val enabled: Boolean?
        get() = builder.enabled

    class Builder {
        var enabled: Boolean? = null
            private set

        fun setEnabled(enabled: Boolean?): Builder {
            this.enabled = enabled
            return this
        }

        fun build(): ToggleConfig {
            return ToggleConfig(this)
        }
    }
}
