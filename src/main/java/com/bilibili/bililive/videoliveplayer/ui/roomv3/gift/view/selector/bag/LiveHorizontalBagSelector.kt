/*
 * Wraps a list-style gift bag in a GiftPackageLayout and keeps a GiftItemAdapter in step with it.
 * onScreenModeChanged builds the adapter and wires it to mCallback, so it must run before refresh,
 * updatePackages or onPackageDataChanged. Events from the adapter pass through mCallback to
 * packageCallback, and sends also clear the bag selection.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.selector.bag

import android.content.Context
import android.util.AttributeSet
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRoomGift.RoomGift
import app.player.GiftItemAdapter
import app.player.GiftPackageLayout
import app.player.GiftSelectionListener

class LiveHorizontalBagSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GiftPackageLayout(context, attrs, defStyleAttr) {

    /**
     * Set only in onScreenModeChanged; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAdapter: GiftItemAdapter

    /**
     * Sends clear the selection before forwarding, while selections are only forwarded. If
     * packageCallback is null, the event is dropped but the clear still happens.
     */
    val mCallback = object : GiftSelectionListener {
        override fun onPackageSent(selectedProp: NorraRiaPackage, giftNum: Int, options: IntArray?) {
            mAdapter.clearSelection() // clear bag selection
            packageCallback?.onPackageSent(selectedProp, giftNum, options)
        }

        override fun onGiftSent(clickedGift: RoomGift) {
            mAdapter.clearSelection() // clear bag selection
            packageCallback?.onGiftSent(clickedGift)
        }

        override fun onPackageSelected(selectedProp: NorraRiaPackage) {
            packageCallback?.onPackageSelected(selectedProp)
        }

        override fun onGiftSelected(clickedGift: RoomGift) {
            packageCallback?.onGiftSelected(clickedGift)
        }

    }

    /**
     * Each mode change replaces the adapter. The listener is attached after initRecyclerView, on
     * the new instance.
     */
    override fun onScreenModeChanged(screenMode: PlayerScreenMode) {
        mScreenMode = screenMode
        mAdapter = GiftItemAdapter(mScreenMode)
        initRecyclerView(mAdapter)
        mAdapter.listener = mCallback
    }

    override fun refresh() {
        mAdapter.clearSelection() // refresh bag, clear current selection
    }

    /**
     * Stores the list in packageData before handing it to the adapter.
     */
    fun updatePackages(mPackages: ArrayList<Any>) {
        packageData = mPackages
        mAdapter.setItems(mPackages)
    }

    /**
     * Runs the base handling first, then mirrors the package's isSelected flag in the adapter.
     */
    override fun onPackageDataChanged(giftPackage: NorraRiaPackage) {
        super.onPackageDataChanged(giftPackage)
        mAdapter.setItemSelected(giftPackage, giftPackage.isSelected)
    }
}
