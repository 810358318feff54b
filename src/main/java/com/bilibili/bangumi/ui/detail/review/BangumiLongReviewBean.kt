/*
 * Holds a list of LongReviewBean items with a next value and several counts; every field has a
 * default, so a no-argument instance is possible.
 */
package com.bilibili.bangumi.ui.detail.review

import android.support.annotation.Keep

@Keep
data class BangumiLongReviewBean constructor(
        var next: Long = 0,
        var normal: Int = 0,
        var total: Int = 0,
        var count: Int = 0,
        var folded: Int = 0,
        var list: List<LongReviewBean>? = null
)
