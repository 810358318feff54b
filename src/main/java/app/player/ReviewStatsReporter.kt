package app.player

import kotlin.jvm.JvmStatic

/**
 * 点评发布成功页信息上报: the page that shows a just-published review as a card to share.
 */
object ReviewStatsReporter {

    private const val PAGE_ID = "pgc_review_publish_success"

    /**
     * The page's view, with the review's id, the work's media id and where the page was opened
     * from.
     */
    @JvmStatic
    fun reportPageShow(reviewId: Int, mediaId: Int, from: Int) {
        InfoEyesReporter.send(PgcPageEvent(PAGE_ID, from.toString(), mediaId = mediaId.toString(), reviewId = reviewId.toString()))
    }

    @JvmStatic
    fun reportAnonymousClick() = click("click_anonymous")

    @JvmStatic
    fun reportShareClick() = click("click_share")

    @JvmStatic
    fun reportShareQzone() = click("share_qzone")

    @JvmStatic
    fun reportShareSina() = click("share_sina")

    @JvmStatic
    fun reportShareWeixinMoment() = click("share_weixin_moment")

    @JvmStatic
    fun reportShareWeixin() = click("share_weixin")

    @JvmStatic
    fun reportShareQq() = click("share_qq")

    @JvmStatic
    fun reportBackClick() = click("click_back")

    private fun click(eventId: String) {
        InfoEyesReporter.send(PgcClickEvent(PAGE_ID, eventId))
    }
}
