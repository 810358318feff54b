/*
 * Sizes and binds one home-entrance card cell, choosing cover dimensions from a view type and
 * handing card content to the data-bound view model. create inflates the layout, attaches a fresh
 * EntranceViewModel and tags the root for exposure tracking; bind must come after it, since bind
 * dereferences that view model. bind picks a cover path or a round-container path from
 * gifCoverMode, registers exposure when a page key is given, then either hides the cell or binds
 * the cards and returns the view model's subscriptions for the caller to manage.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.content.Context
import android.databinding.DataBindingUtil
import android.support.annotation.CheckResult
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.BangumiFollowHelper
import app.player.BangumiHelper
import app.player.CommonViewExposureReporter
import app.player.EntranceItemBindingBase
import app.player.EntranceViewModel
import app.player.R
import com.bilibili.bangumi.data.common.AccountHelper
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.data.page.entrance.EntranceRepository
import com.bilibili.bangumi.data.page.entrance.FavorCard
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import com.bilibili.bangumi.ui.page.entrance.EntranceView
import com.bilibili.bangumi.ui.page.entrance.HomeEntranceAdapter
import com.bilibili.opd.app.bizcommon.context.ExposureHelper
import rx.Subscription

class CommonCardViewHolder private constructor(private val binding: EntranceItemBindingBase, private val adapter: HomeEntranceAdapter) : RecyclerView.ViewHolder(binding.root) {

    companion object {
        @JvmStatic
        fun create(parent: ViewGroup, adapter: HomeEntranceAdapter): CommonCardViewHolder {
            val binding = DataBindingUtil.inflate<EntranceItemBindingBase>(LayoutInflater.from(parent.context), cardLayoutId, parent, false)
            binding.viewModel = EntranceViewModel()
            binding.root.setTag(R.id.tag_exposure_view_type, "exposure_view_holder")
            return CommonCardViewHolder(binding, adapter)
        }

        @JvmStatic
        fun computeItemOffset(column: Int, context: Context, spanCount: Int): Int {
            val spacing = context.resources.getDimensionPixelSize(R.dimen.item_medium_spacing)
            return spacing - ((spacing * (spanCount + 1)) / spanCount - spacing) * column
        }

        fun getCardLayoutId(): Int {
            return cardLayoutId
        }

        fun getTypeThreeColumn(): Int {
            return typeThreeColumn
        }

        fun getTypeTwoColumn(): Int {
            return typeTwoColumn
        }

        fun getTypeFullWidth(): Int {
            return typeFullWidth
        }

        fun getTypeTwoColumnAlt(): Int {
            return typeTwoColumnAlt
        }

        /**
         * View types are the card layout id plus 1 shl 28 (268435456) plus 0 to 3, so each differs
         * from the plain layout id, which bind also accepts as a fixed-size type.
         */
        private val cardLayoutId = R.layout.bangumi_item_home_card
        private val typeThreeColumn = cardLayoutId + (1 shl 28)
        private val typeTwoColumn = cardLayoutId + (1 shl 28) + 1
        private val typeFullWidth = cardLayoutId + (1 shl 28) + 2
        private val typeTwoColumnAlt = cardLayoutId + (1 shl 28) + 3
    }

    /**
     * Set on every bind and passed on to the view model; it decides between the cover path and the
     * round-container path.
     */
    private var gifCoverMode = false
    @CheckResult
    fun bind(type: Int, card: FavorCard?, card2: CommonCard?, navigator: EntranceView, followable: Boolean = true, pageKey: String?, gifCoverModeParam: Boolean = false, index: Int = -1): Subscription? {
        gifCoverMode = gifCoverModeParam
        // A season counts as followable only when following is allowed and either card carries a
        // non-zero seasonId.
        val followableSeason = followable && ((card?.seasonId ?: 0) != 0L || (card2?.seasonId
                ?: 0) != 0L)
        val context = itemView.context
        val spacing = context.resources.getDimensionPixelSize(R.dimen.item_medium_spacing)

        // These stay 0 unless the round-container path sizes a three- or two-column cell.
        var gifThumbWidth = 0
        var gifThumbHeight = 0

        if (!gifCoverMode) {
            binding.cover.visibility = View.VISIBLE
            binding.roundContainer.visibility = View.GONE
            // The plain layout id gets a fixed 117dp by 73dp cell rather than a screen-based size.
            if (type == cardLayoutId) {
                binding.root.layoutParams.width = BangumiHelper.dpToPx(itemView.context, 117.0f)
                binding.cover.layoutParams.height = BangumiHelper.dpToPx(itemView.context, 73.0f)
                binding.cover.setThumbWidth(BangumiHelper.dpToPx(itemView.context, 120.0f).toFloat())
                binding.cover.setThumbHeight(BangumiHelper.dpToPx(itemView.context, 80.0f).toFloat())
            } else if (type == typeThreeColumn) {
                // Three cells and four gaps fill the screen width. At 1080px wide and 12px spacing
                // the cell is (1080-48)/3 = 344px, and the cover is 344*139/104 = 459px tall after
                // truncation.
                val itemWidth = (BangumiHelper.getScreenWidth(itemView.context) - 4 * spacing) / 3
                binding.root.layoutParams.width = itemWidth
                binding.cover.layoutParams.height = (itemWidth * 139.0f / 104).toInt()
                binding.cover.setThumbWidth(BangumiHelper.dpToPx(itemView.context, 120.0f).toFloat())
                binding.cover.setThumbHeight(BangumiHelper.dpToPx(itemView.context, 160.0f).toFloat())
            } else if (type == typeTwoColumn || type == typeTwoColumnAlt) {
                // Two cells and three gaps fill the screen width. At 1080px and 12px spacing the
                // cell is 522px, and the cover is 522*99/162 = 319px tall.
                val itemWidth = (BangumiHelper.getScreenWidth(itemView.context) - 3 * spacing) / 2
                binding.root.layoutParams.width = itemWidth
                binding.cover.layoutParams.height = (itemWidth * 99.0f / 162).toInt()
                binding.cover.setThumbWidth(BangumiHelper.dpToPx(itemView.context, 120.0f).toFloat())
                binding.cover.setThumbHeight(BangumiHelper.dpToPx(itemView.context, 80.0f).toFloat())
            } else if (type == typeFullWidth) {
                // The width is used only for the cover height, since the root matches its parent.
                // At 1080px and 12px spacing, 1056/336*98 gives 308px.
                val itemWidth = BangumiHelper.getScreenWidth(itemView.context) - 2 * spacing
                binding.root.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                binding.root.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                binding.cover.layoutParams.height = ((itemWidth / 336.0f) * 98).toInt()
                binding.cover.setThumbWidth(BangumiHelper.dpToPx(itemView.context, 340.0f).toFloat())
                binding.cover.setThumbHeight(BangumiHelper.dpToPx(itemView.context, 100.0f).toFloat())
            }
        } else {
            binding.cover.visibility = View.GONE
            binding.roundContainer.visibility = View.VISIBLE
            // Only three- and two-column types are sized here; other types keep their previous
            // sizes and zero thumbnail dimensions.
            if (type == typeThreeColumn) {
                val itemWidth = (BangumiHelper.getScreenWidth(itemView.context) - 4 * spacing) / 3
                binding.root.layoutParams.width = itemWidth
                binding.roundContainer.layoutParams.height = (itemWidth * 139.0f / 104).toInt()

                gifThumbWidth = BangumiHelper.dpToPx(itemView.context, 120.0f)
                gifThumbHeight = BangumiHelper.dpToPx(itemView.context, 160.0f)
            } else if (type == typeTwoColumn) {
                val itemWidth = (BangumiHelper.getScreenWidth(itemView.context) - 3 * spacing) / 2
                binding.root.layoutParams.width = itemWidth
                binding.roundContainer.layoutParams.height = (itemWidth * 99.0f / 162).toInt()

                gifThumbWidth = BangumiHelper.dpToPx(itemView.context, 120.0f)
                gifThumbHeight = BangumiHelper.dpToPx(itemView.context, 80.0f)
            }
        }

        // Registration happens before the empty-card check, so a hidden cell is still registered.
        // Static-style modules get a CommonViewExposureReporter and others get none.
        if (pageKey != null) {
            if (card2?.moduleType == HomeEntranceAdapter.getStaticStyle()) {
                ExposureHelper.registerExposure(pageKey, binding.root, binding.root, adapter, CommonViewExposureReporter(), null, index)
            } else {
                ExposureHelper.registerExposure(pageKey, binding.root, binding.root, adapter, null, null, index)
            }
        }

        // With no card, the cell is hidden, pending binding changes are applied at once, and no
        // subscriptions are returned.
        if (card == null && card2 == null) {
            itemView.visibility = View.GONE
            binding.executePendingBindings()
            return null
        } else {
            itemView.visibility = View.VISIBLE
            binding.viewModel!!.bind(card, card2, navigator, EntranceRepository, AccountHelper, followableSeason,
                    type, gifCoverMode, gifThumbWidth, gifThumbHeight, pageKey)
            // The cell counts as followed if either card's status says so.
            val isFavor = card2?.status?.isFavor() == true || card?.status?.isFavor() == true
            BangumiFollowHelper.setChaseIcon(binding.thumbnail, isFavor)
            if (card2 != null) {
                val isFormalSeason = BangumiSeasonHelper.isFormalSeasonType(card2.seasonType)
                val followConfigEntry = BangumiFollowHelper.getFollowConfigEntry(isFormalSeason, isFavor, card2.canWatch)
                // A non-empty configured follow icon is loaded into the same thumbnail after the
                // chase icon set above.
                if (!followConfigEntry?.icon.isNullOrEmpty()) {
                    BangumiFollowHelper.loadImage(followConfigEntry?.icon, binding.thumbnail)
                }
            }
            return binding.viewModel!!.subscriptions
        }
    }
}
