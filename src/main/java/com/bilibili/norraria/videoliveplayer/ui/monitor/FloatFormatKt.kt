/*
 * Formats with two decimals in the default locale, so the decimal separator follows that locale.
 */
package com.bilibili.norraria.videoliveplayer.ui.monitor

import java.util.Locale

fun Float.formatTwoDecimals(): String {
    return String.format(Locale.getDefault(), "%.2f", this)
}
