/*
 * Turns a RecommendReview click into a PGC click event on page "pgc_chase_homepage" with eventId
 * "click_reviewlist", carrying only the review id as text.
 */
package app.player

import com.bilibili.bangumi.data.page.review.RecommendReview

/**
 * 推荐点评点击的 :infoeyes 事件上报。
 */
object RecommendReviewTracker {
    @JvmStatic
    fun reportRecommendClick(review: RecommendReview) {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_chase_homepage",
                "click_reviewlist",
                reviewId = review.reviewId.toString()
            )
        )
    }
}
