/*
 * View holder for a live room card in an area grid. It binds room data, reports each item once on
 * first bind, and drives inline playback through LiveHomePlayHolder. The callback gets the item,
 * its adapter position and true for a click or false for a first bind. The play and report paths
 * read room fields from createFragment, which the superclass supplies. Clicks from the card view
 * and from onItemClick both go through onItemClicked, which opens the room and then notifies the
 * callback.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.area


import com.bilibili.norraria.videoliveplayer.ui.live.area.AreaPagePresenter
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.ViewGroup
import app.R
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaV2
import com.bilibili.bililive.videoliveplayer.report.tracking.LiveHomeCardEvent
import com.bilibili.norraria.videoliveplayer.ui.live.home.LiveHomePlayHolder
import com.bilibili.bililive.videoliveplayer.ui.live.home.buildSimpleCardEvent
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportCardAction
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.LiveMsgUtils
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveAreaVideoCard
import com.bilibili.lib.image.ScalableImageView

internal class LiveAreaVideoCardViewHolder(
    private val callback: (NorraRiaV2, Int, Boolean) -> Unit,
    private val sortConfigName: String,
    private val showAreaName: Boolean,
    itemView: View,
    private val fragmentManager: FragmentManager
) : LiveHomePlayHolder<NorraRiaV2>(itemView) {
    /**
     * The cast holds because Factory always passes a LiveAreaVideoCard as itemView; any other view
     * would throw ClassCastException here.
     */
    private val cardView = itemView as LiveAreaVideoCard

    init {
        cardView.setCardClick { item ->
            onItemClicked(item)
        }
    }

    companion object {
        private const val TAG = "LiveAreaVideoCardViewHolder"

    }

    /**
     * Builds each holder around a new LiveAreaVideoCard made from the parent's context, and passes
     * the shared callback, sort config name, area-name flag and fragment manager unchanged.
     */
    class Factory(
        private val callback: (NorraRiaV2, Int, Boolean) -> Unit,
        private val sortConfigName: String,
        private val showAreaName: Boolean,
        private val fragmentManager: FragmentManager
    ) : ItemDelegate<NorraRiaV2>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<NorraRiaV2> {
            return LiveAreaVideoCardViewHolder(callback, sortConfigName, showAreaName, LiveAreaVideoCard(parent.context), fragmentManager)
        }
    }

    override fun bindItem(item: NorraRiaV2) {
        super.bindItem(item)
        // apply changes the item itself, so when showAreaName is false, mArea is cleared on the
        // data object and not only on the view.
        cardView.bind(item.apply {
            if (!showAreaName) {
                this.mArea = null
            }
        })
        // The flag is stored on the item, so the non-click callback fires once per item even when
        // holders rebind it after scrolling.
        if (!item.mHasReported) {
            item.mHasReported = true
            callback.invoke(item, adapterPosition, false)
        }
    }

    override fun resetPlayer() {
        // Sets playState to 0 before the superclass reset; hideView sets it to 1.
        createFragment.playState = 0
        super.resetPlayer()
    }

    override fun play() {
        super.play()
        val url = getPlayUrl2()
        // When autoPlayUrl is null or empty, startPlayLive is skipped, but super.play() has
        // already run.
        if (url.isNotEmpty()) {
            startPlayLive(
                fragmentManager,
                createFragment.mRoomId,
                url,
                createFragment.mParentAreaId,
                createFragment.mAreaId,
                "",
                "",
                createFragment.pkId,
                createFragment.sessionId
            )
        }
    }

    private fun updatePlayerLayout(): ScalableImageView? {
        val mImageView = itemView.findViewById<ScalableImageView>(R.id.cover)
        return mImageView
    }

    override fun getPlayView(): ScalableImageView? {
        return updatePlayerLayout()
    }

    override fun getPlayUrl2(): String {
        return createFragment.autoPlayUrl ?: ""
    }

    override fun getTAG(): String = TAG

    override fun hideView() {
        super.hideView()
        createFragment.playState = 1
        reportCardShow()
    }

    override fun onItemClick(item: NorraRiaV2) {
        onItemClicked(item)
    }

    private fun onItemClicked(item: NorraRiaV2) {
        // The room is opened with a key built by LiveMsgUtils.combineKeys from 26000 and the
        // item's parent and area ids, plus the region cached on AreaPagePresenter.
        AreaVideoListFragment.openLiveRoom(cardView.context, item,
            LiveMsgUtils.combineKeys(26000, item.mParentAreaId, item.mAreaId),
            AreaPagePresenter.cachedRegion
        )
        callback.invoke(item, adapterPosition, true)
    }

    private fun reportCardShow() {
        // The position is reported 1-based (adapterPosition + 1), so the first card reports 1. The
        // session id is also passed as the module id.
        val message = LiveHomeCardEvent.Message.getAreaReportMessage("subarea_tag", adapterPosition + 1,
            createFragment, sortConfigName)
        reportCardAction(buildSimpleCardEvent(message, moduleId = createFragment.sessionId), "area")
    }
}
