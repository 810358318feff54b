/*
 * Holds the state behind one timeline section: the cards, one per tab, plus the selected tab index
 * and an empty flag, both observable so the layout rebinds when they change. Layout expressions
 * call the position-based getters, each going through getEpisode and falling back to an empty
 * string or false when the slot has no episode in the selected tab. Clicks report through
 * TimelineReporter and InfoEyesReporter and hand navigation to the EntranceView. Selecting a date
 * switches the tab, recomputes the empty flag, flushes the binding and asks ExposureHelper to
 * recheck the section.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.databinding.ObservableBoolean
import android.databinding.ObservableInt
import app.player.EntranceSectionBinding
import app.player.InfoEyesReporter
import app.player.PageKeys
import app.player.PgcClickEvent
import app.player.ResourceIds2
import com.bilibili.app.lib.abtest.AbTestManager
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.data.page.entrance.Episode
import com.bilibili.bangumi.ui.page.entrance.EntranceView
import com.bilibili.opd.app.bizcommon.context.ExposureHelper

class TimelineViewModel(
    private val cards: List<CommonCard>?,
    private val sourceTag: String?,
    private val parentBingding: EntranceSectionBinding,
    private val navigator: EntranceView
) {
    /**
     * Starts on tab 3, the same card that getFeaturedEpisodeCount always reads.
     */
    private val selectedTab: ObservableInt = ObservableInt(3)
    /**
     * Declared after selectedTab because its initial value reads selectedTab through
     * getEpisodeCount; swapping the two would read that field before it is set.
     */
    private val emptyState: ObservableBoolean = ObservableBoolean(getEpisodeCount() == 0)

    fun getCards(): List<CommonCard>? = cards

    fun getSelectedTab(): ObservableInt = selectedTab

    fun getEmptyState(): ObservableBoolean = emptyState

    /**
     * An out-of-range tab, a missing card or a null episode list all count as zero.
     */
    fun getEpisodeCount() = cards?.getOrNull(selectedTab.get())?.episodes?.size ?: 0

    /**
     * Reads card 3 whatever tab is selected, so hasMoreEpisodes depends on that card alone.
     */
    fun getFeaturedEpisodeCount() = cards?.getOrNull(3)?.episodes?.size ?: 0

    fun getEmptyHint(): String {
        // Shuffling every index and taking the last picks one hint at random on each call, an
        // index from 0 to 12 for the thirteen hints.
        val index = (0..EMPTY_HINT_LIST.size - 1).shuffled().last()
        return parentBingding.cover.context?.getString(EMPTY_HINT_LIST[index]) ?: ""
    }

    fun getEpisode(position: Int): Episode? =
        if (position < 0 || position >= getEpisodeCount()) {
            null
        } else {
            cards?.getOrNull(selectedTab.get())?.episodes?.getOrNull(position)
        }

    fun hasEpisode(position: Int) = getEpisode(position) != null

    fun getSquareCover(position: Int) = getEpisode(position)?.squareCover ?: ""

    fun isPublished(position: Int) = getEpisode(position)?.published ?: false

    fun getEpisodeTitle(position: Int) = getEpisode(position)?.title ?: ""

    /**
     * Empty when the view has no context or the slot is empty; otherwise the published or
     * unpublished prefix string.
     */
    fun getPrefix(position: Int) =
        parentBingding.cover.context?.let {
            when {
                getEpisode(position) == null -> ""
                isPublished(position) -> {
                    it.getString(ResourceIds2.string.bangumi_flow_timeline_update_pre_text)
                }
                else -> {
                    it.getString(ResourceIds2.string.bangumi_flow_timeline_unupdate_pre_text)
                }
            }
        } ?: ""

    fun isDelayed(position: Int) = getEpisode(position)?.delay ?: false

    fun getDelayReason(position: Int) = getEpisode(position)?.delayReason ?: ""

    /**
     * A delayed episode shows only its delay reason; otherwise the prefix is joined to
     * publishTitle, so an unpublished episode with a null publishTitle shows the unpublished
     * prefix alone.
     */
    fun getDisplayTitle(position: Int) =
        when {
            isDelayed(position) -> {
                getDelayReason(position)
            }
            else -> {
                getPrefix(position) + (getEpisode(position)?.publishTitle ?: "")
            }
        }

    /**
     * Five or more episodes on card 3 give true; four or fewer give false.
     */
    fun hasMoreEpisodes() = getFeaturedEpisodeCount() > 4

    /**
     * An empty slot does nothing; a published episode with non-empty ids opens its route, any
     * other with a season id only sends the navigator event, and both reports below follow in
     * every non-empty case.
     */
    fun onEpisodeClick(position: Int) {
        val episode = getEpisode(position) ?: return
        val seasonId = episode.seasonId.toString()
        val epId = episode.epId.toString()
        if (episode.published && seasonId.isNotEmpty() && epId.isNotEmpty()) {
            navigator.openRoute(
                seasonId = seasonId,
                epId = epId,
                orderIndex = 15,
                eyeEventKey = PageKeys.bangumiTab
            )
        } else if (seasonId.isNotEmpty()) {
            navigator.reportEvent(
                seasonId = seasonId,
                orderIndex = 15,
                eyeEventKey = PageKeys.bangumiTab
            )
        }
        TimelineReporter.reportWorksClick(sourceTag, seasonId, episode.seasonType.toString(), selectedTab.get())

        InfoEyesReporter.send(
            PgcClickEvent(
                pageId = "pgc_chase_homepage",
                eventId = "click_timeline_works",
                seasonId = seasonId,
                orderId = position.toString(),
                title = episode.title ?: "",
                abTest = AbTestManager.getExperiment(
                    "pgc_home_timeline_abtest"
                ).variable?.group ?: ""
            )
        )
    }

    /**
     * Here the position is a tab index into the cards, not an episode slot.
     */
    fun getDayOfWeekText(position: Int) =
        getWeekLabel(cards?.getOrNull(position)?.dayOfWeek, position)

    fun onDateSelected(position: Int) {
        // Reported with the newly chosen position, before selectedTab changes.
        TimelineReporter.reportDateClick(sourceTag, position)

        InfoEyesReporter.send(
            PgcClickEvent(
                pageId = "pgc_chase_homepage",
                eventId = "click_timeline_date",
                orderId = position.toString(),
                abTest = AbTestManager.getExperiment(
                    "pgc_home_timeline_abtest"
                ).variable?.group ?: ""
            )
        )

        selectedTab.set(position)
        // A missing card counts as empty, the same as an empty episode list.
        if (cards?.getOrNull(selectedTab.get())?.episodes.isNullOrEmpty()) {
            emptyState.set(true)
        } else {
            emptyState.set(false)
        }
        // Flushing first lets the slots show the new tab's episodes before the exposure recheck,
        // which then resolves slot indexes against the new tab.
        parentBingding.executePendingBindings()
        ExposureHelper.checkExposure(sourceTag ?: "", parentBingding.root)
    }

    fun onMoreClick() {
        TimelineReporter.reportCompleteClick(sourceTag, selectedTab.get())

        InfoEyesReporter.send(
            PgcClickEvent(
                pageId = "pgc_chase_homepage",
                eventId = "click_timeline_more",
                abTest = AbTestManager.getExperiment(
                    "pgc_home_timeline_abtest"
                ).variable?.group ?: ""
            )
        )

        // The click leaves the selected tab unchanged; only the loading call follows the reports.
        navigator.showLoading()
    }

    /**
     * Day numbers 1 to 7 map to one character each and anything else, null included, to an empty
     * label; the selected tab's label also gets the week prefix string in front.
     */
    private fun getWeekLabel(dayOfWeek: Int?, position: Int): String {
        var week = when (dayOfWeek) {
            1 -> "一"
            2 -> "二"
            3 -> "三"
            4 -> "四"
            5 -> "五"
            6 -> "六"
            7 -> "日"
            else -> ""
        }
        if (position == selectedTab.get()) {
            parentBingding.cover.context?.let {
                week = it.getString(ResourceIds2.string.bangumi_flow_timeline_week) + week
            }
        }

        return week
    }

    companion object {
        private val EMPTY_HINT_LIST: ArrayList<Int> =
            arrayListOf(
                ResourceIds2.string.bangumi_flow_timeline_empty_0,
                ResourceIds2.string.bangumi_flow_timeline_empty_1,
                ResourceIds2.string.bangumi_flow_timeline_empty_2,
                ResourceIds2.string.bangumi_flow_timeline_empty_3,
                ResourceIds2.string.bangumi_flow_timeline_empty_4,
                ResourceIds2.string.bangumi_flow_timeline_empty_5,
                ResourceIds2.string.bangumi_flow_timeline_empty_6,
                ResourceIds2.string.bangumi_flow_timeline_empty_7,
                ResourceIds2.string.bangumi_flow_timeline_empty_8,
                ResourceIds2.string.bangumi_flow_timeline_empty_9,
                ResourceIds2.string.bangumi_flow_timeline_empty_10,
                ResourceIds2.string.bangumi_flow_timeline_empty_11,
                ResourceIds2.string.bangumi_flow_timeline_empty_12
            )
    }
}
