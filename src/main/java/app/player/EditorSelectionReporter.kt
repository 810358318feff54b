/*
 * Sends analytics events for the editor-selection screen through InfoEyesReporter, under two page
 * ids: one for the long-review list and one for the special-topic list. The two view methods send
 * a page event whose value is an item count as a decimal string, e.g. 5 is sent as "5". The two
 * click methods send a click event on the same page ids, carrying either a topic title or a review
 * id. The object keeps no state, and each call builds and sends one event.
 */
package app.player

import com.bilibili.bangumi.data.page.review.RecommendReview
import com.bilibili.bangumi.data.page.review.ReviewIndex
import kotlin.jvm.JvmStatic

/**
* 编辑精选上报
*/
object EditorSelectionReporter {

    @JvmStatic
    fun reportLongReviewView(count: Int) {
        InfoEyesReporter.send(
            PgcPageEvent(
                "pgc_editorselection_longreview",
                count.toString()
            )
        )
    }

    @JvmStatic
    fun reportSpecialView(count: Int) {
        InfoEyesReporter.send(
            PgcPageEvent(
                "pgc_editorselection_special",
                count.toString()
            )
        )
    }


    /**
     * The topic's title, not a numeric id, fills the reviewSpecialId field of the click event.
     */
    @JvmStatic
    fun reportSpecialContentClick(topic: ReviewIndex.ReviewEditorTopic) {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_editorselection_special",
                "click_special_content",
                reviewSpecialId = topic.title
            )
        )
    }

    @JvmStatic
    fun reportLongReviewContentClick(review: RecommendReview) {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_editorselection_longreview",
                "click_longreview_content",
                reviewId = review.reviewId.toString()
            )
        )
    }

}
