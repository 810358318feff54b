/*
 * Visibility helpers that assign a new value only when it differs, plus a dp-to-pixel conversion.
 */
package com.bilibili.bilibililive.ui.livestreaming.extension

import android.content.res.Resources
import android.view.View

fun View.show() {
    if (visibility != View.VISIBLE) {
        visibility = View.VISIBLE
    }
}


fun View.invisible() {
    if (visibility != View.INVISIBLE) {
        visibility = View.INVISIBLE
    }
}


fun View.gone() {
    if (visibility != View.GONE) {
        visibility = View.GONE
    }
}


fun Float.dpToPx(resources: Resources): Int {
    val scale = resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel for non-negative results: 10dp at
    // density 2.75 gives 27.5 + 0.5 = 28.
    return (this * scale + 0.5f).toInt()
}
