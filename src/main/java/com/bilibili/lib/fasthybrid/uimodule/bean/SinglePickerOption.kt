/*
 * Holds single-column picker settings under MODE_SINGLE, where value is an index into range that
 * starts at 0.
 */
package com.bilibili.lib.fasthybrid.uimodule.bean

import android.support.annotation.Keep
import java.util.Collections

@Keep
data class SinglePickerOption(var range: List<String> = Collections.emptyList(), var value: Int = 0) : PickerOption(PickerOption.MODE_SINGLE, false)
