/*
 * Holds region-picker settings under MODE_REGION, where customItem may be null and defaults to an
 * empty string.
 */
package com.bilibili.lib.fasthybrid.uimodule.bean

import android.support.annotation.Keep
import java.util.Collections

@Keep
data class RegionPickerOption(var value: List<String> = Collections.emptyList(), var customItem: String?  = "") : PickerOption(PickerOption.MODE_REGION, false)
