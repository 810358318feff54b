/*
 * Describes one resource by a type code from the constants below, plus name, resource id and color
 * value.
 */
package com.bilibili.bilifeed.data

import android.support.annotation.Keep

@Keep
class ResData {
    var type: Int = 0
    var name: String? = null
    var resId: Int = 0
    var color: Int = 0


    companion object {
        const val COLOR = 1
        const val DRAWABLE = 2
        const val COLOR_ATTR = 3
        const val DRAWABLE_ATTR = 4
    }
}
