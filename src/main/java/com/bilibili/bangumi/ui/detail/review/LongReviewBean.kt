/*
 * Describes one long review as a mutable data class with a nested StatBean for reply and like
 * counts; JSONField maps keys such as review_id and mtime onto differently named properties like
 * publishTime.
 */
package com.bilibili.bangumi.ui.detail.review

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class LongReviewBean constructor (
        @field:JSONField(name = "review_id")
        var reviewId: Long = 0,
        var stat: StatBean? = null,
        var author: AuthorBean? = null,
        @field:JSONField(name = "is_spoiler")
        var isSpoiler: Boolean = false,
        var mid: Long = 0,
        var title: String? = null,
        @field:JSONField(name = "mtime")
        var publishTime: Long = 0,
        var content: String? = null,
        var url: String? = null,
        @field:JSONField(name = "article_id")
        var articleId: Int = 0,
        var score: Int = 0,
        @field:JSONField(name = "is_origin")
        var isOrigin: Boolean = false,
        @field:JSONField(name = "media_id")
        var mediaId: Long = 0,
        var ctime: Long = 0,
        var progress: String? = null
){

    @Keep
    data class StatBean constructor(
            var reply: Int = 0,
            var likes: Int = 0
    )
}
