/*
 * Holds the rows of a multi-column picker in range and one selected index per column in value,
 * under MODE_MULTI.
 */
package com.bilibili.lib.fasthybrid.uimodule.bean

import android.support.annotation.Keep
import java.util.Collections

@Keep
data class MultiPickerOption(var range: List<List<String>> = Collections.emptyList(), var value: MutableList<Int> = Collections.emptyList()) : PickerOption(PickerOption.MODE_MULTI, false)
