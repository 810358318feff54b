/*
 * Binds one timeline section of the home entrance list to a data-binding layout with eight episode
 * slots, and takes part in exposure reporting for those slots. bind installs a fresh
 * TimelineViewModel as the binding item, then registers each slot that could hold an episode with
 * ExposureHelper under the source tag. The exposure callbacks resolve a slot index against the
 * episodes of the currently selected tab. So the view model's selected tab and each episode's
 * isExposureReported flag are state shared by this holder, the view model and TimelineReporter.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.databinding.DataBindingUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.EntranceSectionBinding
import app.player.ResourceIds2
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.ui.page.entrance.EntranceView
import com.bilibili.bangumi.ui.page.entrance.HomeEntranceAdapter
import com.bilibili.opd.app.bizcommon.context.ExposureHelper
import com.bilibili.opd.app.bizcommon.context.IExposureReporter
import com.bilibili.opd.app.bizcommon.context.IExposureReporter.ReporterCheckerType

/**
 * Built only through create, which supplies the inflated binding.
 */
class TimelineHolder private constructor(
    private val binding: app.player.EntranceSectionBinding,
    private val adapter: HomeEntranceAdapter,
    private val sourceTag: String?
) : RecyclerView.ViewHolder(binding.root), IExposureReporter {

    /**
     * Sends a show event for the episode at this slot in the selected tab, then flags it so
     * shouldReportExposure refuses it later; nothing is sent when there is no bound item, no card
     * for the tab or no episode at the position.
     */
    override fun reportExposure(position: Int, type: ReporterCheckerType, view: View?) {
        binding.item
            ?.getSelectedTab()
            ?.get()
            ?.let { tabPosition ->
                binding.item
                    ?.getCards()
                    ?.getOrNull(tabPosition)
                    ?.episodes
                    ?.getOrNull(position)
                    ?.let { episode -> TimelineReporter.reportEpisodeShow(sourceTag, episode, tabPosition) }
            }
        markEpisodeExposed(position, type)
    }

    /**
     * True only for an existing, not yet flagged episode in the selected tab; any missing link,
     * such as an unbound item or a slot index past the episode list, gives false.
     */
    override fun shouldReportExposure(position: Int, type: ReporterCheckerType): Boolean {
        return binding.item
            ?.getSelectedTab()
            ?.get()
            ?.let { tabPosition ->
                binding.item
                    ?.getCards()
                    ?.getOrNull(tabPosition)
                    ?.episodes
                    ?.getOrNull(position)
            }
            ?.run { !isExposureReported }
            ?: false
    }

    /**
     * The flag is set on the episode object inside the card list, so it stays set across tab
     * switches and across a later bind that passes the same card objects.
     */
    fun markEpisodeExposed(position: Int, type: ReporterCheckerType) {
        binding.item
            ?.getSelectedTab()
            ?.get()
            ?.let { tabPosition ->
                binding.item
                    ?.getCards()
                    ?.getOrNull(tabPosition)
                    ?.episodes
                    ?.getOrNull(position)
            }
            ?.apply {
                isExposureReported = true
            }
    }

    fun bind(cards: List<CommonCard>?) {
        binding.item = TimelineViewModel(cards, sourceTag, binding, adapter as EntranceView)
        // The slot count comes from the card with the most episodes, as any tab may be selected
        // later, and an absent list counts as zero.
        bindSeasonViews(cards?.maxOfOrNull { it.episodes?.size ?: 0 } ?: 0)
        binding.executePendingBindings()
    }

    /**
     * With count 5, slots 0 to 4 are registered with their index as position and slots 5 to 7 are
     * unregistered; a count above eight still registers only the eight rows.
     */
    private fun bindSeasonViews(count: Int) {
        val views =
            arrayListOf(
                binding.rowOne,
                binding.rowTwo,
                binding.rowThree,
                binding.rowFour,
                binding.rowFive,
                binding.rowSix,
                binding.rowSeven,
                binding.rowEight
            )

        // Slots that may hold an episode are tracked for exposure, the remaining ones are released
        (0 until 8).forEach { index ->
            if (index < count) {
                // The holder itself is passed as the reporter, so exposure callbacks come back to
                // reportExposure and shouldReportExposure with the slot index.
                ExposureHelper.registerExposure(
                    sourceTag ?: "",
                    binding.root,
                    views[index],
                    this,
                    null,
                    null,
                    index
                )
            } else {
                // Unregistering clears registrations left over from an earlier bind that had more
                // episodes.
                ExposureHelper.unregisterExposure(sourceTag ?: "", views[index])
            }
        }
    }

    companion object {
        @JvmField
        val layoutId: Int = ResourceIds2.layout.bangumi_item_home_timeline

        @JvmStatic
        fun create(parent: ViewGroup, adapter: HomeEntranceAdapter, sourceTag: String?): TimelineHolder {
            // Inflated without attaching to the parent, because the RecyclerView attaches holder
            // views itself.
            val binding: EntranceSectionBinding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.context), layoutId, parent, false
            )
            return TimelineHolder(binding, adapter, sourceTag)
        }
    }
}
