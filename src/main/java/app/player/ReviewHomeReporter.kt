/*
 * Sends analytics events for the review home page, all under the page id pgc_review_homepage.
 * reportPageView sends the only page event in this object, with hasDynamic as its value. Every
 * other method sends a click event whose action string names the tapped area: refresh, my reviews,
 * banner, works, ranking, the editor-selection block, the dynamic feed and the scoring guide card.
 * Some click events add a position, a media id, a review id or a title as extra fields. The
 * methods hold no state, and each one sends exactly one event when called.
 */
package app.player

import com.bilibili.bangumi.data.page.review.RecommendReview
import com.bilibili.bangumi.data.page.review.ReviewAuthor
import com.bilibili.bangumi.data.page.review.ReviewIndex
import com.bilibili.bangumi.data.page.review.ReviewMediaBase
import kotlin.jvm.JvmStatic

/**
* 影评首页信息上报
*/
object ReviewHomeReporter {

    /**
     * hasDynamic is an Int, so the value sent is whatever number the caller passes, e.g. 1 is sent
     * as "1".
     */
    @JvmStatic
    fun reportPageView(hasDynamic: Int) {
        InfoEyesReporter.send(
            PgcPageEvent(
                "pgc_review_homepage",
                hasDynamic.toString()
            )
        )
    }


    @JvmStatic
    fun reportRefreshClick() {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_review_homepage",
                "click_page_refresh"
            )
        )
    }

    @JvmStatic
    fun reportMyReviewClick() {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_review_homepage",
                "click_myreview"
            )
        )
    }


    /**
     * position is converted to a decimal string, e.g. 0 becomes "0"; the banner's title fills
     * reviewSpecialId.
     */
    @JvmStatic
    fun reportBannerClick(banner: ReviewIndex.ReviewBanner, position: Int) {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_review_homepage",
                "click_banner",
                position = position.toString(),
                reviewSpecialId = banner.title
            )
        )
    }

    /**
     * IndexMedia supplies id rather than mediaId, and its title is sent in reviewSpecialId along
     * with it.
     */
    @JvmStatic
    fun reportWorksClick(media: ReviewIndex.IndexMedia) {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_review_homepage",
                "click_works",
                mediaId = media.id.toString(),
                reviewSpecialId = media.title
            )
        )
    }

    @JvmStatic
    fun reportRankClick() {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_review_homepage",
                "click_rank"
            )
        )
    }


    /**
     * Mirrors reportBannerClick: a numeric position plus the topic title in reviewSpecialId, under
     * the editor-selection action.
     */
    @JvmStatic
    fun reportEditorTopicClick(topic: ReviewIndex.ReviewEditorTopic, position: Int) {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_review_homepage",
                "click_editorselection_special",
                position = position.toString(),
                reviewSpecialId = topic.title
            )
        )
    }

    /**
     * The null check guards the !! that follows. A null media sends an empty mediaId, while the
     * reviewId is always sent.
     */
    @JvmStatic
    fun reportEditorLongReviewClick(review: RecommendReview) {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_review_homepage",
                "click_editorselection_longreview",
                mediaId = if (review.media != null) review.media!!.mediaId.toString() else "",
                reviewId = review.reviewId.toString()
            )
        )
    }

    @JvmStatic
    fun reportEditorMoreClick() {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_review_homepage",
                "click_editorselection_more"
            )
        )
    }

    /**
     * Uses the same media-id fallback as reportEditorLongReviewClick, but under the dynamic-feed
     * action.
     */
    @JvmStatic
    fun reportDynamicLongReviewClick(review: RecommendReview) {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_review_homepage",
                "click_dynamic_longreview",
                mediaId = if (review.media != null) review.media!!.mediaId.toString() else "",
                reviewId = review.reviewId.toString()
            )
        )
    }

    @JvmStatic
    fun reportDynamicUserClick(author: ReviewAuthor) {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_review_homepage",
                "click_dynamic_userimage"
            )
        )
    }


    /**
     * Kept apart from reportRefreshClick by its action string: this one marks a refresh of the
     * dynamic block, not of the whole page.
     */
    @JvmStatic
    fun reportDynamicRefreshClick() {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_review_homepage",
                "click_dynamic_refresh"
            )
        )
    }

    /**
     * The three guide methods send the same media id and differ only in their action, so score,
     * content and close taps on one guide card share an id.
     */
    @JvmStatic
    fun reportGuideScoreClick(media: ReviewMediaBase) {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_review_homepage",
                "click_guide_scorebutton",
                mediaId = media.mediaId.toString()
            )
        )
    }

    @JvmStatic
    fun reportGuideContentClick(media: ReviewMediaBase) {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_review_homepage",
                "click_guide_content",
                mediaId = media.mediaId.toString()
            )
        )
    }

    @JvmStatic
    fun reportGuideCloseClick(media: ReviewMediaBase) {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_review_homepage",
                "click_guide_close",
                mediaId = media.mediaId.toString()
            )
        )
    }

}
