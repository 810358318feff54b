package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.selector.bag

import android.content.Context
import android.util.AttributeSet
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage
import app.player.GiftPackageLayout
import app.player.GiftPagerAdapter

class LiveVerticalBagSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GiftPackageLayout(context, attrs, defStyleAttr) {

    lateinit var mAdapter: GiftPagerAdapter

    override fun onScreenModeChanged(screenMode: PlayerScreenMode) {
        mScreenMode = screenMode
        mAdapter = GiftPagerAdapter(context, screenMode)
        initViewPager(mAdapter)
    }

    /**
     * The pager adapter listens to packageCallback directly and gets it again whenever that
     * callback changes.
     */
    override fun onPackageCallbackChanged() {
        super.onPackageCallbackChanged()
        // pass the package callback on to the pager adapter
        mAdapter.listener = packageCallback
    }

    override fun refresh() {
        mAdapter.clearSelection() // refresh bag, clear current selection
    }

    fun updatePackages(mPackages: ArrayList<Any>) {
        packageData = mPackages

        mAdapter.updateItems(mPackages)
        val pageCount = mAdapter.pageCount(mPackages.size)
        setIndicator(pageCount)

        viewPager?.let {
            // If the current index is at or past the last page, jump to the last page without
            // animation. For example, with 3 pages and index 5 it becomes 2. An empty list is
            // skipped so the index never becomes -1.
            if (it.currentItem >= pageCount - 1 && mPackages.isNotEmpty()) {
                it.setCurrentItem(pageCount - 1, false)
            }
        }
    }

    override fun onPackageDataChanged(giftPackage: NorraRiaPackage) {
        super.onPackageDataChanged(giftPackage)
        mAdapter.refreshItemSelection(giftPackage)
    }
}
