/*
 * Binds one home-page live card to a LiveCardAdapter view and lets the card take part in the base
 * holder's auto-play. bindItem checks the card, pushes it into the view and reports an exposure
 * once per item. play starts a live stream from createFragment's card, while hideView and
 * resetPlayer set playState and report the end of play. Taps on the card or its area label go
 * through openCard or an area route. openCard creates a fresh UUID click id and passes it to both
 * the room launch and the click report, so the two can be matched.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders

import android.support.v4.app.FragmentManager
import android.view.View
import android.view.ViewGroup
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.bililive.videoliveplayer.report.tracking.LiveHomeCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeCardItem
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeFragment
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePlayHolder
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePresenter
import com.bilibili.bililive.videoliveplayer.ui.live.home.buildCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.home.buildSimpleCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportCardAction
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveCardAdapter
import app.player.ScreenUtils
import com.bilibili.lib.image.ScalableImageView
import app.player.LiveRoomRoutes
import common.R
import java.util.UUID

/**
 * itemView must be a LiveCardAdapter, or the cast in cardView throws; Factory always supplies one.
 */
class LiveStdCardViewHolder(itemView: View, private val fragmentManager: FragmentManager) : LiveHomePlayHolder<LiveHomeCardItem>(itemView) {

    private val cardView: LiveCardAdapter = itemView as LiveCardAdapter

    /**
     * 48 dp converted to pixels once per holder. isPlayerVisible requires the cover's bottom to
     * sit more than this far above the bottom of the visible frame.
     */
    private val edgeOffset = ScreenUtils.dpToPx(itemView.context, 48f)

    init {
        // These listeners are set once, when the holder is created, not on each bind, so they work
        // only from the argument they receive.
        cardView.setAreaClick { areaItem ->
            LiveRoomRoutes.openAreaVideoList(itemView.context, areaItem.parentAreaId, areaItem.parentAreaName, areaItem.areaId)
        }
        cardView.setCardClick {
            openCard(it)
        }
    }

    /**
     * Throws on null or on anything that is not a LiveHomeCardItem.
     */
    fun bind(data: Any?) {
        bindItem(data as LiveHomeCardItem)
    }

    /**
     * Does not rebind: it opens the card's room and reports a click, exactly as a tap would.
     */
    fun refresh(data: Any?) {
        onItemClick(data as LiveHomeCardItem)
    }

    override fun bindItem(item: LiveHomeCardItem) {
        // A card with roomId 0 or below returns here, so super.bindItem, the view binding and the
        // exposure report are all skipped.
        if (item.card.roomId <= 0L) {
            // 错误数据防御
            return
        }
        // Set to 0 before super.bindItem so a recycled item starts fresh; hideView later sets it
        // to 1.
        item.playState = 0

        super.bindItem(item)

        // The area name is kept only for moduleType 6 and 9; moduleType 3, for example, gets an
        // empty areaName. This changes the card object itself, so the blank name persists on later
        // binds.
        if (item.moduleType != 9 && item.moduleType != 6) {
            item.card.areaName = ""
        }
        cardView.bind(item.card)
        // hasReport is stored on the item, so scrolling the same item back into view does not
        // report a second exposure.
        if (!item.hasReport) {
            item.hasReport = true
            reportEvent(false)
        }
    }

    override fun resetPlayer() {
        createFragment.playState = 0
        super.resetPlayer()
    }


    /**
     * Only looks up the view with id cover; it returns null if the layout has none.
     */
    fun updatePlayerLayout(): ScalableImageView? {
        return itemView.findViewById(R.id.cover)
    }

    override fun getPlayUrl2(): String {
        return createFragment.card.autoPlayUrl
    }

    override fun play() {
        super.play()
        // Runs after the base play and passes the card's room, area, tracking, pk and session ids.
        startPlayLive(fragmentManager, createFragment.card.roomId, getPlayUrl2(),
                createFragment.card.parentAreaId, createFragment.card.areaId, createFragment.card.dataBehaviorId, createFragment.card.dataSourceId, createFragment.card.pkId, createFragment.card.sessionId)
    }

    override fun getPlayView(): View? = updatePlayerLayout()

    override fun getTAG(): String = "LiveStdCardViewHolder"

    override fun hideView() {
        super.hideView()
        // A hidden player is marked 1, unlike a reset player (0), and every hide reports the end
        // of play.
        createFragment.playState = 1
        reportPlayEnd()
    }

    /**
     * Returns true only when itemView.top, measured relative to its parent, is above 0 and the
     * cover's window bottom is more than edgeOffset above the visible frame's bottom. For example,
     * with a frame bottom of 1920 and an edgeOffset of 144 px, a cover bottom at 1700 gives true
     * and one at 1800 gives false.
     */
    override fun isPlayerVisible(): Boolean {
        val roomCover = updatePlayerLayout()
        if (roomCover != null) {
            roomCover.getLocationInWindow(location)
            val bottom = location[1] + roomCover.height
            roomCover.getWindowVisibleDisplayFrame(visibleRect)
            return if (itemView.top > 0) {
                bottom < visibleRect.bottom - edgeOffset
            } else {
                false
            }
        }
        return false
    }

    private fun reportPlayEnd() {
        val message = LiveHomeCardEvent.Message.getHomeCardReportMessage(createFragment, createFragment.card)
        reportCardAction(buildSimpleCardEvent(message, LiveHomePresenter.refreshId, createFragment.card.sessionId), "card")
    }

    /**
     * With isClick false, this is the exposure report and pings showCallback. With isClick true,
     * it is the click report: value carries the click id, and clickCallback is pinged.
     */
    private fun reportEvent(isClick: Boolean, value: String? = null) {
        val message = LiveHomeCardEvent.Message.getHomeCardReportMessage(createFragment, createFragment.card)
        reportCardAction(buildCardEvent(message, isClick, LiveHomePresenter.refreshId, value, createFragment.card.sessionId), "card")
        LiveApiClient.getInstance().noticeCardCallback(if (isClick) createFragment.card.clickCallback else createFragment.card.showCallback)
    }

    override fun onItemClick(item: LiveHomeCardItem) {
        openCard(item.card)
    }

    private fun openCard(card: NorraRiaHomePage.Card) {
        val clickId = UUID.randomUUID().toString()
        // The liveFrom code comes from the card plus createFragment.moduleId.
        val liveFrom = StarShowViewHolder.CardCodeHelper.computeCardCode(card, createFragment.moduleId)
        LiveHomeFragment.startLiveRoomFromCard(itemView.context, card, liveFrom, clickId, LiveHomePresenter.attentionPage)
        reportEvent(true, clickId)
    }

    /**
     * Each holder gets a new LiveCardAdapter as its itemView, while all holders share one
     * FragmentManager.
     */
    class Factory(private val fragmentManager: FragmentManager) : ItemDelegate<LiveHomeCardItem>() {

        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<LiveHomeCardItem> {
            val cardView = LiveCardAdapter(parent.context)
            return LiveStdCardViewHolder(cardView, fragmentManager)
        }
    }

    companion object
}
