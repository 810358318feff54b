/*
 * Holds a ShortReviewBean list plus next and total values, each defaulting to zero or null.
 */
package com.bilibili.bangumi.ui.detail.review

import android.support.annotation.Keep

@Keep
data class BangumiShortReviewBean constructor (
        var next: Long = 0,
        var total: Int = 0,
        var list: List<ShortReviewBean>? = null
)
