/*
 * Holds a time picker's value, start and end as strings, and fixes the parent mode to MODE_TIME.
 */
package com.bilibili.lib.fasthybrid.uimodule.bean

import android.support.annotation.Keep

@Keep
data class TimePickerOption(
    var value: String = "",
    var start: String = "",
    var end: String = "") : PickerOption(PickerOption.MODE_TIME, false) {
}
