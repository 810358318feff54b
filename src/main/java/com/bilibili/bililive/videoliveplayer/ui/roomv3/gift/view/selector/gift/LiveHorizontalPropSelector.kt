/*
 * Shows gift props in a horizontal list backed by GiftPropAdapter. onScreenModeChanged creates the
 * adapter and attaches mCallback, which must happen before any other call. setSelectItem selects a
 * gift by id, smooth-scrolls it to the centre, and posts a GiftSelectRunnable to notify the click
 * afterwards.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.selector.gift

import android.content.Context
import android.util.AttributeSet
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.adapter.prop.GiftPropAdapter
import app.player.GiftPackageLayout
import app.player.GiftPanelListener

class LiveHorizontalPropSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GiftPackageLayout(context, attrs, defStyleAttr) {

    /**
     * Created only in onScreenModeChanged.
     */
    lateinit var adapter: GiftPropAdapter

    val mCallback = object : GiftPanelListener {

        // Opening only clears the local selection and is not forwarded to giftCallback.
        override fun onOpen() {
            adapter.clearSelection()
        }

        // Close and confirm are forwarded only when giftCallback is set.
        override fun onClose() {
            giftCallback?.onClose()
        }

        override fun onGiftConfirmed(gift: NorraRiaGiftConfig, location: IntArray, from: String) {
            giftCallback?.onGiftConfirmed(gift, location, from)
        }

    }

    override fun onScreenModeChanged(screenMode: PlayerScreenMode) {
        mScreenMode = screenMode
        adapter = GiftPropAdapter(screenMode)
        initRecyclerView(adapter)
        adapter.listener = mCallback
    }

    override fun refresh() {
        adapter.clearSelection() // refresh package, remove previous selection
    }

    /**
     * Unlike the bag selectors, this does not store the list in packageData.
     */
    fun updateProps(props: List<NorraRiaGiftConfig>) {
        adapter.setGifts(props)
    }

    /**
     * If the id is unknown, findById gives null, so the selection stays cleared and nothing
     * scrolls.
     */
    override fun setSelectItem(giftId: Long) {
        // 取消选中
        adapter.clearSelection()

        val config = adapter.findById(giftId)
        config?.apply {
            // 这里设置选中后，接下来需要滚动到选中的位置
            adapter.select(this)
            val scroller = CenterSmoothScroller(context)
            scroller.targetPosition = adapter.positionOf(this)
            // If there is no layout manager, no scroll happens, but the gift stays selected.
            mRecyclerView.layoutManager?.startSmoothScroll(scroller)

            // notify the adapter later on the UI thread
            this@LiveHorizontalPropSelector.post(GiftSelectRunnable(this, this@LiveHorizontalPropSelector))
        }
    }


}
