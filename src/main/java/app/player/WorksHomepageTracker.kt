package app.player

import kotlin.jvm.JvmStatic

/**
 * Every event here uses page id "pgc_works_homepage"; click events differ only by their action
 * name.
 */
object WorksHomepageTracker {
    /**
     * 作品首页页面埋点
     *
     * @param seasonId 剧id
     * @param mediaId  媒体id
     * @param from     来源
     */
   @JvmStatic
    fun reportWorksHomepage(seasonId: Int, mediaId: Int, from: Int) {
        // Only the page view carries from; the click events send ids or a title without it.
        InfoEyesReporter.send(PgcPageEvent("pgc_works_homepage", from.toString(), seasonId.toString(),
                mediaId = mediaId.toString()))
    }

    /**
     * 作品首页：更多数据点击
     */
   @JvmStatic
    fun reportMoreData() {
        InfoEyesReporter.send(PgcClickEvent("pgc_works_homepage", "click_moredata"))
    }

    /**
     * 点击作品首页：发布的作品
     * @param seasonId     剧 ID
     * @param mediaId      媒体 ID
     */
   @JvmStatic
    fun reportPublishClick(seasonId: Int, mediaId: Int) {
        InfoEyesReporter.send(PgcClickEvent("pgc_works_homepage", "click_publish", seasonId.toString(),
                mediaId = mediaId.toString()))
    }

    /**
     * 点击作品首页：播放
     *
     * @param seasonId     剧 ID
     * @param mediaId      媒体 ID
     */
   @JvmStatic
    fun reportPlayClick(seasonId: Int, mediaId: Int) {
        InfoEyesReporter.send(PgcClickEvent("pgc_works_homepage", "click_play", seasonId.toString(),
                mediaId = mediaId.toString()))
    }

    /**
     * 点击作品首页：发布的长评
     *
     * @param seasonId     剧 ID
     * @param mediaId      媒体 ID
     */
   @JvmStatic
    fun reportLongReviewPublishClick(seasonId: Int, mediaId: Int) {
        InfoEyesReporter.send(PgcClickEvent("pgc_works_homepage", "click_longreview_publish", seasonId.toString(),
                mediaId = mediaId.toString()))
    }

    /**
     * 作品首页：长评详情点击
     */
   @JvmStatic
    fun reportLongReviewDetailClick(title: String) {
        // Sends only the title, with no season or media id.
        InfoEyesReporter.send(PgcClickEvent("pgc_works_homepage", "click_longreview_detail", title = title))
    }

    /**
     * 点击作品首页：发布的短评
     *
     * @param seasonId     剧 ID
     * @param mediaId      媒体 ID
     */
   @JvmStatic
    fun reportShortReviewPublishClick(seasonId: Int, mediaId: Int) {
        InfoEyesReporter.send(PgcClickEvent("pgc_works_homepage", "click_shortreview_publish", seasonId.toString(),
                mediaId = mediaId.toString()))
    }
}
