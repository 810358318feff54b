/*
 * Reports timeline page views and clicks under pageName, which init sets to "pgc_timeline" on the
 * object's first use. The handle* callbacks send nothing. Only the report* methods build
 * PgcPageEvent or PgcClickEvent objects for InfoEyesReporter.
 */
package app.player

import android.content.Context

import com.bilibili.bangumi.data.page.timeline.entity.BangumiTimeline

/**
 * 番剧时间表的 :infoeyes 事件上报。
 */
object TimelineTracker {
    private var pageName: String = ""

    init { this.pageName = "pgc_timeline" }

    // 以下回调不上报任何事件
    @JvmStatic fun handleTimelineUpdate(context: Context, data: BangumiTimeline) { }

    @JvmStatic fun handleTabSwitch(context: Context, flag: Boolean, index: Int) { }

    @JvmStatic fun handleTabSelection(context: Context, index: Int, flag: Boolean, value: Int) { }

    @JvmStatic fun handleRefresh(context: Context, flag: Boolean) { }

    @JvmStatic fun handleVisibility(context: Context, flag: Boolean) { }

    @JvmStatic fun handleScroll(context: Context, flag: Boolean) { }

    @JvmStatic fun handleFilterChange(context: Context, filter: String) { }

    @JvmStatic
    fun reportPageView() {
        InfoEyesReporter.send(PgcPageEvent(pageName))
    }

    @JvmStatic
    fun reportWorksClick(bangumi: BangumiTimeline) {
        // seasonId fills the third slot by position, and isAuto "0" and title are named.
        // PgcClickEvent URI-encodes the title.
        InfoEyesReporter.send(
            PgcClickEvent(
                pageName,
                "click_works",
                bangumi.seasonId.toString(),
                isAuto = "0",
                title = bangumi.title
            )
        )
    }

    @JvmStatic
    fun reportFilterClick(filterType: Int) {
        // Maps the filter code to an eventId. Any value outside 0..3, such as -1 or 4, falls back
        // to "click_filter_all", the same as 0.
        val eventId = when (filterType) {
            0 -> "click_filter_all"
            1 -> "click_filter_myanime"
            2 -> "click_filter_anime"
            3 -> "click_filter_gc"
            else -> "click_filter_all"
        }
        InfoEyesReporter.send(PgcClickEvent(pageName, eventId))
    }

    @JvmStatic
    fun reportDateClick() {
        InfoEyesReporter.send(PgcClickEvent(pageName, "click_date"))
    }
}
