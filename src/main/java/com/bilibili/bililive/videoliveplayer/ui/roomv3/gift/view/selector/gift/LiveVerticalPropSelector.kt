/*
 * Shows gift props in pages through a ViewPager adapter and an indicator. The adapter is built in
 * onScreenModeChanged, and the gift callback is handed to it on each change, so the mode must be
 * set first. Selecting by id is posted to the pager.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.selector.gift

import android.content.Context
import android.util.AttributeSet
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.adapter.prop.GiftPagerAdapter as GiftPropPagerAdapter
import app.player.GiftPackageLayout

class LiveVerticalPropSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GiftPackageLayout(context, attrs, defStyleAttr) {

    lateinit var adapter: GiftPropPagerAdapter

    override fun onScreenModeChanged(screenMode: PlayerScreenMode) {
        mScreenMode = screenMode
        adapter = GiftPropPagerAdapter(context, screenMode)
        initViewPager(adapter)
    }

    /**
     * Touches adapter, so it fails if this runs before onScreenModeChanged.
     */
    override fun onGiftCallbackChanged() {
        super.onGiftCallbackChanged()
        // hand the gift callback to the pager adapter
        adapter.listener = giftCallback
    }

    override fun refresh() {
        adapter.clearAllSelections() // refresh package, remove previous selection
    }

    fun updateProps(props: List<NorraRiaGiftConfig>) {
        adapter.setData(props)

        // Page count comes from the base layout, not from the adapter.
        val count = getPageCount(props.size)
        setIndicator(count)

        // Each update jumps to the first page without animation. If viewPager is null, the jump is
        // skipped.
        viewPager?.apply {
            setCurrentItem(0, false)
        }
    }

    /**
     * If viewPager is null, nothing happens. Otherwise, clearing and selecting wait until the
     * posted Runnable runs, which reads viewPager again at that time.
     */
    override fun setSelectItem(giftId: Long) {
        viewPager?.let {
            it.post(object : Runnable {
                override fun run() {
                   adapter.clearAllSelections()
                   adapter.selectAndScroll(giftId, viewPager)
                }
            })
        }
    }

}
