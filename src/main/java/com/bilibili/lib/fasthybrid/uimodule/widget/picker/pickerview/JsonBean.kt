/*
 * Response wrapper holding a status code, an optional message and a list of top-level CityBean
 * trees.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.picker.pickerview

import android.support.annotation.Keep
import java.util.Collections

@Keep
data class JsonBean(
    var code: Int = 0,
    var message: String? = null,
    var data: List<CityBean> = Collections.emptyList()
)
