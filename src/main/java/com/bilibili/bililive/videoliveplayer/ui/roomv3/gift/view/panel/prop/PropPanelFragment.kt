/*
 * Shows a prop selector panel inside a live room fragment and inflates the horizontal layout for
 * landscape or the vertical one for any other screen mode. After the view is created, it wires the
 * selector's close and confirm events to panelCallback and observes four view model streams.
 * Progress shows the loading view, an error shows a tip whose retry reloads panel data, a config
 * list fills the selector or shows an empty state, and a default id selects an item. The visible
 * gifts are reported after a data update when the flag is false, on every page change and on every
 * visibility change. PropPanelTabFactory creates one fragment, caches it and hands that same
 * instance back on later calls; the fragment also acts as its own factory.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.panel.prop

import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import app.player.GiftPackageLayout
import app.player.GiftPanelListener
import app.player.ResourceIds6
import app.player.TabPagerAdapter
import app.player.PackageAdapter as ViewStubHelper
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig
import com.bilibili.norraria.videoliveplayer.ui.bindFragmentView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.reportGiftBarShow
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.LiveRoomGiftViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.panel.base.GiftPanelCallback
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.selector.gift.LiveHorizontalPropSelector
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.selector.gift.LiveVerticalPropSelector
import tv.danmaku.bili.widget.LoadingImageView

class PropPanelFragment : LiveRoomFragment(), TabPagerAdapter.FragmentFactory {
    companion object

    private val mainBoard: View by bindFragmentView(ResourceIds6.Id.content_view)
    private val propSelector: GiftPackageLayout by bindFragmentView(ResourceIds6.Id.selector)
    private val errorTipsStub: ViewStub by bindFragmentView(ResourceIds6.Id.error_tips_layout_stub)
    private val loadingView: LoadingImageView by bindFragmentView(ResourceIds6.Id.loading)

    /**
     * Both values are resolved from rootViewModel on first use; screenMode is read only once, so
     * this instance keeps the mode it started with.
     */
    private val giftViewModel: LiveRoomGiftViewModel by lazy { rootViewModel.getViewModel<LiveRoomGiftViewModel>() }
    private val screenMode: PlayerScreenMode by lazy { rootViewModel.getScreenMode() }

    /**
     * Set by PropPanelTabFactory when it creates the fragment; selector events are dropped while
     * it is null.
     */
    var panelCallback: GiftPanelCallback? = null

    private var errorTipsHelper: ViewStubHelper? = null

    private val giftCallbackListener = object : GiftPanelListener {
        override fun onOpen() {}

        override fun onClose() {
            panelCallback?.onPanelDismiss()
        }

        override fun onGiftConfirmed(gift: NorraRiaGiftConfig, location: IntArray, from: String) {
            panelCallback?.onGiftSelected(gift, location, from)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The vertical layout is the default, and only LANDSCAPE switches to the horizontal one.
        var layoutId = ResourceIds6.Layout2.bili_live_fragment_live_room_send_prop_panel_v3
        when (screenMode) {
            PlayerScreenMode.LANDSCAPE -> {
                layoutId = ResourceIds6.Layout2.bili_live_fragment_live_room_send_prop_horizontal_panel_v3
            }
            else -> {}
        }

        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        errorTipsHelper = ViewStubHelper(activity!!, errorTipsStub)

        propSelector.onScreenModeChanged(screenMode)
        propSelector.giftCallback = giftCallbackListener
        propSelector.setPageChangeListener(pageChangeListener)

        bindViewModel()
    }

    private fun bindViewModel() {
        // Only a true value reacts, and false or null leave the panel as it is; showContent hides
        // the board and shows the retry tip.
        giftViewModel.giftError.observe(this, "LiveGiftPropPanel", Observer {
            if (it == true) {
                showContent()
            }
        })

        giftViewModel.giftProgress.observe(this, "LiveGiftPropPanel", Observer {
            if (it == true) {
                errorTipsHelper?.hide()
                mainBoard.visibility = View.GONE
                loadingView.visibility = View.VISIBLE
                loadingView.startLoading()
            }
        })

        // The pair holds a nullable list and the selfDefaultGift flag; a null pair is ignored,
        // while a null list inside it leads to the empty state.
        giftViewModel.roomGiftConfigs.observe(this, "LiveGiftPropPanel", Observer {
            if (it != null) {
                showGifts(it.first, it.second)
            }
        })

        giftViewModel.defaultSelectItem.observe(this, "LiveGiftPropPanel", Observer {
            if (it != null) {
                selectItem(it)
            }
        })
    }

    private fun selectItem(giftId: Long) {
        propSelector.setSelectItem(giftId)
    }

    private fun showGifts(datas: ArrayList<NorraRiaGiftConfig>?, selfDefaultGift: Boolean) {
        // showEmptyState hides the board again right after it is made visible, and the loading
        // view then serves as the empty placeholder.
        if (datas == null) {
            loadingView.stopLoading()
            mainBoard.visibility = View.VISIBLE
            errorTipsHelper?.hide()
            showEmptyState()
        } else {
            updateGiftList(datas, selfDefaultGift)
        }
    }

    private fun updateGiftList(datas: ArrayList<NorraRiaGiftConfig>, selfDefaultGift: Boolean) {
        loadingView.stopLoading()
        errorTipsHelper?.hide()

        mainBoard.visibility = View.VISIBLE

        applyGiftsToSelector(datas)

        // When selfDefaultGift is true, no report is made here; page and visibility changes still
        // report later.
        if (!selfDefaultGift) {
            reportShownGifts()
        }
    }

    /**
     * Reports the gifts currently in view: all of the adapter's gifts in landscape, or the current
     * page's gifts in portrait.
     */
    private fun reportShownGifts() {
        if (!isAttached) {
            return
        }

        // Any Exception thrown while collecting or reporting is caught and ignored.
        try {
            var count = 0
            var giftsPlaceInfo: ArrayList<NorraRiaGiftConfig>? = null
            // In landscape, count stays 0, so the reported position is 1; in portrait, count is
            // the page index, so page index 2 reports 3.
            if (screenMode == PlayerScreenMode.LANDSCAPE) {
                // A safe cast yields null if the selector is not of that class, which leaves the
                // list null and skips the report.
                val horizontalProp = propSelector as? LiveHorizontalPropSelector
                count = 0
                giftsPlaceInfo = horizontalProp?.adapter?.gifts
            } else {
                val verticalProp = propSelector as? LiveVerticalPropSelector
                count = verticalProp?.viewPager?.currentItem ?: 0
                giftsPlaceInfo = verticalProp?.let { ArrayList<NorraRiaGiftConfig>(it.adapter.getPageGifts(count)) }
            }

            // A null or empty list reports nothing; the id arrays run parallel in list order, so
            // gifts [A, B] give [A.mId, B.mId] and [A.mPlanId, B.mPlanId].
            if (!giftsPlaceInfo.isNullOrEmpty()) {
                val giftIds = LongArray(giftsPlaceInfo.size) {
                    giftsPlaceInfo[it].mId
                }
                val planIds = IntArray(giftsPlaceInfo.size) {
                    giftsPlaceInfo[it].mPlanId
                }

                giftViewModel.reportGiftBarShow("gift", count + 1, giftIds, planIds)
            }
        } catch (ex: Exception) {

        }
    }


    private fun applyGiftsToSelector(datas: ArrayList<NorraRiaGiftConfig>) {
        when (screenMode) {
            PlayerScreenMode.LANDSCAPE -> {
                // These casts are unchecked, unlike the ones in reportShownGifts; a selector of
                // the wrong class for the mode throws ClassCastException.
                val horizontalProp = propSelector as LiveHorizontalPropSelector
                horizontalProp.updateProps(datas)
            }
            else -> {
                val verticalProp = propSelector as LiveVerticalPropSelector
                verticalProp.updateProps(datas)
            }
        }
    }

    /**
     * Shows an image and tip text in place of the loading animation; showGifts has already stopped
     * loading before this runs.
     */
    private fun showEmptyState() {
        mainBoard.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
        loadingView.setImageResource(ResourceIds6.Drawable2.ic_empty_cute_girl_box)
        loadingView.setTipsText(ResourceIds6.LiveStringIds.live_pkg_empty)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Both showing and hiding trigger a report, because reportShownGifts does not look at the
        // visible flag.
        reportShownGifts()
    }

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            reportShownGifts()
        }
    }

    private fun showContent() {
        mainBoard.visibility = View.GONE
        loadingView.stopLoading()
        errorTipsHelper?.showError(object : Runnable {
            // Retry puts the panel back into the loading state and asks the view model to reload;
            // the result comes back through the observers in bindViewModel.
            override fun run() {
                loadingView.visibility = View.VISIBLE
                mainBoard.visibility = View.GONE
                loadingView.startLoading()

                giftViewModel.loadGiftPanelData()
            }
        })
    }

    /**
     * A tab with the fixed id 20 and the live_send_prop title; its fragment is created on the
     * first request and reused on later ones.
     */
    class PropPanelTabFactory(callback: GiftPanelCallback) : TabPagerAdapter.Tab {
        var fragment: PropPanelFragment? = null
        private val callback: GiftPanelCallback = callback

        override fun getTitle(context: Context): String {
            return context.getString(ResourceIds6.LiveStringIds.live_send_prop)
        }

        override fun getTabId(): Long {
            return 20L
        }

        override fun getFragmentFactory(): TabPagerAdapter.FragmentFactory? {
            return fragment ?: PropPanelFragment().apply {
                this@PropPanelTabFactory.fragment = this
                panelCallback = callback
            }
        }
    }

    fun refreshSelector() {
        propSelector.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Because the fragment is its own factory, this returns the existing instance and never a new
     * one.
     */
    override fun createFragment(): Fragment {
        return this
    }
}
