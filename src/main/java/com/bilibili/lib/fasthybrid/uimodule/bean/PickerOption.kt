/*
 * Base class for picker options, where each subclass passes its fixed mode string to this
 * constructor. The companion holds the mode names, which Java can read as statics but only the
 * companion can set.
 */
package com.bilibili.lib.fasthybrid.uimodule.bean

import android.support.annotation.Keep

@Keep
open class PickerOption(var mode: String = MODE_SINGLE, var disabled: Boolean = false) {

    companion object {
        @JvmStatic
        var MODE_SINGLE = "selector"
            private set

        @JvmStatic
        var MODE_MULTI = "multiSelector"
            private set

        @JvmStatic
        var MODE_TIME = "time"
            private set

        @JvmStatic
        var MODE_DATE = "date"
            private set

        @JvmStatic
        var MODE_REGION = "region"
            private set
    }
}
