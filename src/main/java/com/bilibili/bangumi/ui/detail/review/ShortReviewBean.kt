/*
 * Kept, fastjson-mapped short review. The JSON keys review_id and media_id are renamed to camel
 * case, mtime fills publishTime, and the other properties bind by name. Every field has a default,
 * so a missing key leaves zero or null. The nested StatBean holds the like and dislike flags and a
 * like count.
 */
package com.bilibili.bangumi.ui.detail.review

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class ShortReviewBean(
        @JSONField(name = "review_id")
        var reviewId: Long = 0L,
        var score: Int = 0,
        var stat: StatBean? = null,
        var author: AuthorBean? = null,
        @JSONField(name = "media_id")
        var mediaId: Long = 0,
        var mid: Long = 0,
        var ctime: Int = 0,
        var progress: String? = null,
        var content: String? = null,
        @JSONField(name = "mtime")
        var publishTime: Long = 0) {

    @Keep
    data class StatBean(
            var disliked: Boolean = false,
            var liked: Boolean = false,
            var likes: Int = 0
    ) {
    }
}
