/*
 * Kept data holder for one nullable like-status string, null by default.
 */
package com.bilibili.bangumi.ui.detail.review

import android.support.annotation.Keep

@Keep
data class ReviewLikeStatus(
        var status: String? = null
) {
}
