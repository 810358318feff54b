/*
 * Sends analytics events for the ranking screen, all under the single page id pgc_rank. The page
 * event carries the region as an integer string. The click events name the region through
 * ReviewRankingRegion.name in the reviewTab field, so the same region is reported in two different
 * forms. Each call builds and sends one event.
 */
package app.player

import com.bilibili.bangumi.data.page.review.ReviewMediaBase
import com.bilibili.bangumi.data.page.review.ReviewRankingRegion
import kotlin.jvm.JvmStatic

/**
* 榜单信息上报
*/
object RankReporter {

    @JvmStatic
    fun reportRankView(region: Int) {
        InfoEyesReporter.send(
            PgcPageEvent(
                "pgc_rank",
                region.toString()
            )
        )
    }

    @JvmStatic
    fun reportTabClick(region: ReviewRankingRegion) {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_rank",
                "click_tab",
                reviewTab = region.name
            )
        )
    }

    /**
     * pos is passed through unchanged, so the caller chooses its format; the media id and the
     * region name are added alongside it.
     */
    @JvmStatic
    fun reportListContentClick(media: ReviewMediaBase, region: ReviewRankingRegion, pos: String) {
        InfoEyesReporter.send(
            PgcClickEvent(
                "pgc_rank",
                "click_listcontent",
                mediaId = media.mediaId.toString(),
                position = pos,
                reviewTab = region.name
            )
        )
    }


}
