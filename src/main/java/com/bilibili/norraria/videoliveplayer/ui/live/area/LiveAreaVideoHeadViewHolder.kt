/*
 * Binds the header row of an area page: a banner carousel and a flipping set of activity cards
 * inside a scroll layout, which is hidden when neither has data. bindItem sends each item through
 * updateBanners and updateActivityCards, and these skip rebinding when the new list has the same
 * string content as the current one. Banner shows, slides and clicks are reported with the bound
 * sub-area id. Subscribe taps on cards go out through callback, guarded by each card's
 * isNetWorking flag. setFlipperPaused stores its state, so binding a new card list restores it.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.area

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.player.IdGenerator
import app.player.LiveLog
import app.player.LiveRoomRoutes
import app.player.R
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaPage
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveReportTask
import com.bilibili.norraria.videoliveplayer.ui.bindViewHolderView
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportWithName
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.BannerViewHolder
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveActivityCardViewFlipper
import tv.danmaku.bili.widget.Banner

/**
 * callback receives the tapped card's index and the card itself, and onHeadLayoutChangeListener is
 * attached to the scroll layout when the holder is created.
 */
class LiveAreaVideoHeadViewHolder(val callback: (Int, NorraRiaAreaPage.ActivityCard) -> Unit,
                                  private val onHeadLayoutChangeListener: View.OnLayoutChangeListener,
                                  itemView: View) : ItemViewHolder<LiveAreaVideoHeadViewHolder.LiveAreaVideoHeadItem>(itemView) {

    private val mScrollLayout: LinearLayout by bindViewHolderView(R.id.scroll_layout)

    private val mBanner: Banner by bindViewHolderView(R.id.tag_banner)
    private var banners: List<NorraRiaAreaPage.Banner>? = null

    private val mViewFlipper: LiveActivityCardViewFlipper by bindViewHolderView(R.id.flipper)
    private var activityCards: List<NorraRiaAreaPage.ActivityCard>? = null
    /**
     * The last value passed to setFlipperPaused, applied again whenever a new card list is bound.
     */
    private var flipperPaused:Boolean = false
    /**
     * Area id of the bound item, sent as subarea in every banner report.
     */
    private var subAreaId: Long = 0

    data class LiveAreaVideoHeadItem(val banners: List<NorraRiaAreaPage.Banner>? = null,
                                     val activityCards: List<NorraRiaAreaPage.ActivityCard>? = null,
                                     val parentAreaId:Long = 0,
                                     val areaId:Long = 0)

    /**
     * New ids come from IdGenerator on each bind. The flipper's area ids, page string and callback
     * are set before updateVisibility binds the cards.
     */
    override fun bindItem(item: LiveAreaVideoHeadItem) {
        subAreaId = item.areaId
        mBanner.setId(IdGenerator.nextId())
        mViewFlipper.setId(IdGenerator.nextId())
        mViewFlipper.parentId = item.parentAreaId
        mViewFlipper.subAreId = item.areaId
        mViewFlipper.pageStr = "area"
        mViewFlipper.onActionCallBack = flipperCallback
        updateVisibility(item)
    }

    /**
     * Both callbacks ignore any index that is not inside activityCards.
     */
    private val flipperCallback: LiveActivityCardViewFlipper.OnActionCallBack = object : LiveActivityCardViewFlipper.OnActionCallBack {
        override fun onSubscribed(index: Int) {
            LiveLog.logDebug("LiveAreaVideoHeadViewHolder") { "onSubscribeClick index = $index" }
            activityCards?.takeIf { it.size > index }?.let {
                LiveLog.logDebug("LiveAreaVideoHeadViewHolder") { "onSubscribeClick isNetWorking = ${it[index].isNetWorking}" }
                if (!it[index].isNetWorking) {
                    // The flag is set before callback runs, so repeated taps on the same card send
                    // one call until something else clears it.
                    it[index].isNetWorking = true
                    callback(index, it[index])
                }
            }
        }

        override fun onItemBound(index: Int) {
            activityCards?.takeIf { it.size > index }?.let {
                // hasReport lives on the card object, so each card reports its entry show once,
                // even across flips.
                if (!it[index].hasReport)  {
                    mViewFlipper.reportEntryShow()
                    it[index].hasReport = true
                }
            }
        }
    }

    init {
        // Added once for each holder, not on each bind.
        mScrollLayout.addOnLayoutChangeListener(onHeadLayoutChangeListener)
    }

    private fun updateVisibility(item: LiveAreaVideoHeadItem) {
        val hasBanner = updateBanners(item.banners)
        val hasCards = updateActivityCards(item.activityCards)
        // The scroll layout is gone only when both lists are null or empty.
        mScrollLayout.visibility = if (hasBanner || hasCards) View.VISIBLE else View.GONE
    }

    private fun updateBanners(value: List<NorraRiaAreaPage.Banner>?): Boolean {
        // When the contents match, the old list reference is kept, so the reference check in
        // bindBanners sees no change and leaves the running carousel alone.
        val newValue = if (isSameContent(banners, value)) banners else value
        return if (newValue.isNullOrEmpty()) {
            // Storing the empty or null value means the next non-empty list always differs and
            // gets bound.
            banners = newValue
            mBanner.visibility = View.GONE
            false
        } else {
            bindBanners(mBanner, newValue)
            true
        }
    }

    private fun updateActivityCards(value: List<NorraRiaAreaPage.ActivityCard>?): Boolean {
        val newValue = if (isSameContent(activityCards, value)) activityCards else value
        return if (newValue.isNullOrEmpty()) {
            activityCards = newValue
            mViewFlipper.removeAllViews()
            mViewFlipper.visibility = View.GONE
            false
        } else {
            // Unequal only when the contents changed or the cards were empty before. Example: old
            // [A,B] and new [A',B'] with the same string forms keep the old reference, so nothing
            // is rebound.
            if (activityCards != newValue) {
                activityCards = newValue
                mViewFlipper.visibility = View.VISIBLE
                // Flipping stops before the swap, and setFlipperPaused then restarts it only when
                // not paused and there is more than one card.
                mViewFlipper.stopFlipping()
                mViewFlipper.setActivityCards(newValue)
                setFlipperPaused(flipperPaused)
            }
            true
        }
    }

    // Lists count as the same when their elements have equal string forms
    private fun isSameContent(oldValues: List<*>?, newValues: List<*>?): Boolean {
        if (oldValues == newValues) return true
        if (oldValues == null || newValues == null || oldValues.size != newValues.size) return false
        oldValues.forEachIndexed { index, value -> if (value.toString() != newValues[index].toString()) return false }
        return true
    }

    /**
     * Only forwards the card to the flipper and leaves activityCards and the card's flags
     * untouched.
     */
    fun updateActivityCard(index: Int, card: NorraRiaAreaPage.ActivityCard) {
        mViewFlipper.updateCard(index, card)
    }

    private fun bindBanners(banner: Banner, banners: List<NorraRiaAreaPage.Banner>) {
        if (this.banners != banners) {
            this.banners = banners
            banner.visibility = View.VISIBLE
            // Only the picture goes into each page item. Link and id are read back from the list
            // by position when reporting or opening a banner.
            banner.setBannerItems(banners.map { BannerViewHolder.BannerPageItem(it.pic) })
            banner.startFlipping()

            // Reports the page shown right after binding.
            reportBanner(false, banner.pager.currentItem, banners)

            banner.setOnBannerClickListener { item ->
                LiveRoomRoutes.openUriInApp(banner.context, banners[banner.pager.currentItem % banners.size].link)
                reportBanner(true, banner.pager.currentItem, banners)
            }
            banner.setOnBannerSlideListener { item -> reportBanner(false, banner.pager.currentItem, banners) }
        }
    }

    private fun reportBanner(isClick: Boolean, currentIndex: Int, banners: List<NorraRiaAreaPage.Banner>) {
        // Example: with 3 banners and currentItem 7, index is 1 and list is reported as 2.
        val index = currentIndex % banners.size
        val banner = banners[currentIndex % banners.size]
        val params = ReporterMap().apply {
            addParams("page", "area")
            addParams("url", banner.link)
            addParams("bannerid", banner.id)
            addParams("list", index + 1)
            addParams("subarea", subAreaId)
        }
        val pageName = if (isClick) "subarea_banner_click" else "subarea_banner_show"
        val reportTask = LiveReportTask.Builder().setReportData(params).setPageName(pageName).build()
        reportTask.report()
        reportWithName("area banner", reportTask)
    }

    fun startBannerPlay(shouldStartPlay: Boolean) {
        // Starts the carousel only when shouldStartPlay is false and banners is not an empty list.
        // A null banners value also passes this check.
        if (banners?.isEmpty() != true && !shouldStartPlay) {
            mBanner.startFlipping()
        }
    }

    fun setFlipperPaused(paused: Boolean) {
        flipperPaused = paused
        // The pause state is stored even with no cards, so it takes effect once cards are bound.
        if (activityCards?.isNotEmpty() != true) {
           return
        }
        // A single card never flips, and being paused or having one card stops a flipper that is
        // running.
        if (!paused && (activityCards?.size ?: 0) > 1 && !mViewFlipper.isFlipping) {
            mViewFlipper.startFlipping()
        } else {
            if (mViewFlipper.isFlipping) {
                mViewFlipper.stopFlipping()
            }
        }
    }

    companion object

    /**
     * Builds each header holder with the same callback and layout listener, inflating the area
     * video head layout into the parent.
     */
    class HeadViewHolderFactory(private val callback: (Int, NorraRiaAreaPage.ActivityCard) -> Unit,
                                private val listener: View.OnLayoutChangeListener) : ItemDelegate<LiveAreaVideoHeadItem>() {

        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<LiveAreaVideoHeadItem> {
            return LiveAreaVideoHeadViewHolder(callback, listener, parent.inflate2(R.layout.bili_live_item_area_video_head))
        }
    }
}
