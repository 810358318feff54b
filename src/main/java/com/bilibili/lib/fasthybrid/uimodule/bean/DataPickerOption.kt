/*
 * Holds date-picker settings as strings and fixes the inherited mode to MODE_DATE, with disabled
 * set to false.
 */
package com.bilibili.lib.fasthybrid.uimodule.bean

import android.support.annotation.Keep

@Keep
data class DataPickerOption(var value: String = "", var start: String = "", var end: String = "", var fields: String = "") : PickerOption(PickerOption.MODE_DATE, false)
