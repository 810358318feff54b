/*
 * Hosts the bag tab of the live-room gift panel, showing the viewer's package items in a
 * horizontal or vertical selector chosen by screen mode. PackagePanelFactory builds one instance,
 * hands it the BagPanelCallback, and serves it to the tab pager through FragmentFactory.
 * onViewCreated connects the selector to the selection and page listeners, then subscribes to the
 * gift and send-gift view models. Those streams move the panel between loading, error-with-retry,
 * list and empty states, and they can change or remove single items after a send. Selector events
 * are forwarded to the panel callback, and bag exposure is reported when the list appears, the
 * page changes or visibility changes.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.panel.bag

import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import app.player.GiftSelectionListener
import app.player.LiveLog
import app.player.GiftPackageLayout as LiveRoomBaseSelector
import app.player.PackageAdapter
import app.R
import app.player.TabPagerAdapter.FragmentFactory
import app.player.TabPagerAdapter.Tab
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRoomGift
import com.bilibili.norraria.videoliveplayer.ui.bindFragmentView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.reportGiftBarShow
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.setSavedFlag
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.LiveRoomGiftViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.send.GiftPackageRequest
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.send.LiveRoomSendGiftViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.dialog.TitleRenewGuideDialog
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.panel.base.BagPanelCallback
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.selector.bag.LiveHorizontalBagSelector
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.selector.bag.LiveVerticalBagSelector
import com.bilibili.bililive.videoliveplayer.ui.roomv3.user.LiveRoomUserViewModel
import tv.danmaku.bili.widget.LoadingImageView

/**
 * The fragment is its own FragmentFactory: createFragment returns this, so the factory below can
 * return the panel instance wherever the pager asks for a factory.
 */
class PackagePanelFragment : LiveRoomFragment(), FragmentFactory {
    class PackagePanelFactory(mPackagePanelItemCallback: BagPanelCallback) :
        Tab {
        /**
         * Caches the created panel so repeated getFragmentFactory calls reuse one fragment;
         * setPanel(null) clears the cache so the next call builds a fresh one.
         */
        private var panel: PackagePanelFragment? = null
        private val itemCallback: BagPanelCallback = mPackagePanelItemCallback
        fun setPanel(panel: PackagePanelFragment?) {
            this.panel = panel
        }

        fun getPanel(): PackagePanelFragment? {
            return panel
        }

        /**
         * With no context there is no resource lookup, so the tab title is an empty string.
         */
        override fun getTitle(context: Context?): CharSequence {
            return if (context != null) {
                context.getString(R.string.live_package) ?: ""
            } else {
                ""
            }
        }

        /**
         * A fixed identifier the pager uses for this tab; it does not depend on any state.
         */
        override fun getTabId(): Long {
            return 21L
        }

        /**
         * On the first call this creates the fragment, stores it and attaches itemCallback before
         * returning it. Later calls return the stored instance, so the callback is only set when a
         * new fragment is built.
         */
        override fun getFragmentFactory(): FragmentFactory? {
            panel?.let {
                return it
            }
            return PackagePanelFragment().also {
                panel = it
                it.setPanelCallback(itemCallback)
            }
        }
    }

    companion object

    private val mMainBoard: View by bindFragmentView(
        R.id.content_view
    )
    /**
     * In landscape the selector is later cast to LiveHorizontalBagSelector, and otherwise to
     * LiveVerticalBagSelector, so each layout must supply the matching class or updateSelectorData
     * throws ClassCastException.
     */
    private val mPackageSelector: LiveRoomBaseSelector by bindFragmentView(
        R.id.selector
    )
    private val mErrorTipsStub: ViewStub by bindFragmentView(
        R.id.error_tips_layout_stub
    )
    private val mLoadingView: LoadingImageView by bindFragmentView(
        R.id.loading
    )
    /**
     * Created in onViewCreated and null before then, which is why every use goes through a safe
     * call; it owns the error tips stub.
     */
    private var packageAdapter: PackageAdapter? = null
    private var panelCallback: BagPanelCallback? = null
    /**
     * Each view model is looked up in rootViewModel's map on first use. If it is absent, that
     * first use throws IllegalStateException, typically from observeViewModels during
     * onViewCreated.
     */
    private val giftViewModel: LiveRoomGiftViewModel by lazy {
        rootViewModel.viewModelMap.get(LiveRoomGiftViewModel::class.java) as? LiveRoomGiftViewModel
            ?: throw IllegalStateException("${LiveRoomGiftViewModel::class.java.name}" + " was not injected !")
    }
    private val sendGiftViewModel: LiveRoomSendGiftViewModel by lazy {
        rootViewModel.viewModelMap.get(LiveRoomSendGiftViewModel::class.java) as? LiveRoomSendGiftViewModel
            ?: throw IllegalStateException("${LiveRoomSendGiftViewModel::class.java.name}" + " was not injected !")
    }
    private val userViewModel: LiveRoomUserViewModel by lazy {
        rootViewModel.viewModelMap.get(LiveRoomUserViewModel::class.java) as? LiveRoomUserViewModel
            ?: throw IllegalStateException("${LiveRoomUserViewModel::class.java.name}" + " was not injected !")
    }
    /**
     * Read once on first use, which is onCreateView, so the layout, selector casts and exposure
     * logic all keep that mode for the life of this instance.
     */
    private val mScreenMode: PlayerScreenMode by lazy { rootViewModel.getScreenMode() }

    /**
     * Bridges selector events to the panel callback one to one; if no callback has been set, every
     * event is dropped.
     */
    private val packageCallback: GiftSelectionListener =
        object : GiftSelectionListener {
            override fun onPackageSent(
                selectedProp: NorraRiaPackage,
                index: Int,
                ids: IntArray?
            ) {

                getPanelCallback()?.onPackageSend(selectedProp, index, ids)
            }

            override fun onPackageSelected(selectedProp: NorraRiaPackage) {
                getPanelCallback()?.onPackageClick(selectedProp)
            }

            override fun onGiftSelected(clickedGift: BiliLiveRoomGift.RoomGift) {
                getPanelCallback()?.onRoomGiftClick(clickedGift)
            }

            override fun onGiftSent(clickedGift: BiliLiveRoomGift.RoomGift) {
                getPanelCallback()?.onRoomGiftSelected(clickedGift)
            }
        }
    private val pageChangeListener =
        object : ViewPager.SimpleOnPageChangeListener() {
            // Each page switch reports the newly visible page's items and then tells the gift view
            // model the new position.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                reportBagExposure()
                giftViewModel.onPageChanged(position)
            }
        }

    fun setPanelCallback(panelCallback: BagPanelCallback?) {
        this.panelCallback = panelCallback
    }

    fun getPanelCallback(): BagPanelCallback? {
        return panelCallback
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Landscape gets the horizontal layout; every other mode falls to the vertical one.
        return when (mScreenMode) {
            PlayerScreenMode.LANDSCAPE -> {
                inflater.inflate(
                    R.layout.bili_live_fragment_live_room_send_package_horizontal_panel_v3,
                    container,
                    false
                )
            } else -> {
                inflater.inflate(
                    R.layout.bili_live_fragment_live_room_send_package_panel_v3,
                    container,
                    false
                )
            }
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before observeViewModels, because the progress and error
        // observers call into it as soon as values arrive.
        packageAdapter = PackageAdapter(getActivity(), mErrorTipsStub)
        mPackageSelector.onScreenModeChanged(mScreenMode)
        mPackageSelector.packageCallback = packageCallback
        mPackageSelector.setPageChangeListener(
            pageChangeListener
        )
        observeViewModels()
    }

    private fun observeViewModels() {
        // A true error value replaces the board with the adapter's error view and its retry
        // action; false or null is ignored.
        giftViewModel.getBagError().observe(
            this,
            "LiveGiftBagPanel",
            object :
                Observer<Boolean> {
                override fun onChanged(b1: Boolean?) {
                    if (b1 == true) {
                        showSelector()
                    }
                }
            }
        )
        // While loading, the error view and board are hidden and the spinner runs; showPackageList
        // or showEmptyState later ends this state.
        giftViewModel.getBagProgress().observe(
            this,
            "LiveGiftBagPanel",
            object :
                Observer<Boolean> {
                override fun onChanged(b1: Boolean?) {
                    if (b1 == true) {
                        packageAdapter?.hide()
                        mMainBoard.setVisibility(View.GONE)
                        mLoadingView.setVisibility(View.VISIBLE)
                        mLoadingView.startLoading()
                    }
                }
            }
        )
        giftViewModel.getPackageLiveData().observe(
            this,
            object :
                Observer<ArrayList<Any?>> {
                // A null or empty list shows the empty state; anything else is drawn, including a
                // list that holds only null slots.
                override fun onChanged(list: ArrayList<Any?>?) {
                    if (list != null && !list.isEmpty()) {
                        showPackageList(list)
                    } else {
                        showEmptyState()
                    }
                }
            }
        )
        sendGiftViewModel.updatePackage.observe(
            this,
            "LiveGiftBagPanel",
            object :
                Observer<GiftPackageRequest> {
                override fun onChanged(request: GiftPackageRequest?) {
                    // Requests are dropped while the fragment is hidden. Otherwise a reload
                    // request fetches the whole bag again, and any other request updates one
                    // package in place.
                    if (request == null || !isVisible) {
                        return
                    }
                    if (request.reload) {
                        giftViewModel.loadRoomGift()
                    } else {
                        updatePackage(request.giftPackage)
                    }
                }
            }
        )
        giftViewModel.getUpdatePackage().observe(
            this,
            "LiveGiftBagPanel",
            object :
                Observer<NorraRiaPackage> {
                override fun onChanged(blp: NorraRiaPackage?) {
                    if (blp != null) {
                        updatePackage(blp)
                    }
                }
            }
        )
        giftViewModel.getShowTitleRenewGuide().observe(
            this,
            "LiveGiftBagPanel",
            object :
                Observer<Int> {
                override fun onChanged(integer: Int?) {
                    if (integer != null) {
                        // The guide dialog is shown only outside landscape, using the screen mode
                        // read at this moment, but the index is logged in every mode.
                        if ((rootViewModel as LiveRoomBaseViewModel).getScreenMode() !== PlayerScreenMode.LANDSCAPE) {
                            showTitleRenewGuide(integer)
                        }
                        LiveLog.logInfo(
                            "LiveGiftBagPanel"
                        ) { "index = $integer" }
                    }
                }
            }
        )
    }

    private fun showTitleRenewGuide(index: Int) {
        if (getActivity() != null) {
            val fragment =
                getActivity()!!.supportFragmentManager.findFragmentByTag(
                    "LiveTitleRenewGuideDialog"
                )
            // The tag lookup keeps a second guide dialog from being added while one is already
            // attached.
            if (fragment != null && fragment.isAdded) {
                LiveLog.logInfo(
                    "SHOW_FRAGMENT"
                ) { "showFragmentSafely failed for (fragment != null && fragment.isAdded)" }
            } else {
                val mTitleRenewGuide: Fragment =
                    TitleRenewGuideDialog.newInstance(index)
                // commitAllowingStateLoss lets the dialog be added even after the activity has
                // saved its state, instead of throwing.
                getActivity()!!.supportFragmentManager
                    .beginTransaction()
                    .add(mTitleRenewGuide, "LiveTitleRenewGuideDialog")
                    .commitAllowingStateLoss()
            }
        }
        // Runs even when there is no activity or a dialog already exists, so the flag is set
        // whichever branch was taken.
        setSavedFlag(true)
    }

    private fun updatePackage(blp: NorraRiaPackage?) {
        // Nothing happens until the selector holds a non-empty list, so updates that arrive before
        // the first load are ignored.
        if (blp == null || mPackageSelector.packageData == null || mPackageSelector
                .packageData!!.isEmpty()) {
            return
        }
        // A count of zero or less removes the item from the bag. A positive count only refreshes
        // that item's count display.
        if (blp.mGiftNum <= 0) {
            mPackageSelector.packageData!!.remove(blp)
            // Drops the empty placeholder slots before the list is rebuilt
            val ignore: ArrayList<Any?> =
                ArrayList<Any?>()
            ignore.add(null)
            mPackageSelector.packageData!!.removeAll(ignore)
            // Nulls are stripped before the list is rebuilt, so padding is worked out from real
            // items. For example, [a, b, null, null, null] without a becomes [b], and the vertical
            // padding then makes it [b, null, null, null, null].
            mPackageSelector.refresh()
            @Suppress("UNCHECKED_CAST")
            updateSelectorData(mPackageSelector.packageData!! as ArrayList<Any?>)
            // all() is true both for an empty list, as in landscape after the last item goes, and
            // for a list of only padding nulls, so either case switches to the empty state.
            if (mPackageSelector.packageData!!.all { it == null }) {
                showEmptyState()
            }
            if (getPanelCallback() != null) {
                getPanelCallback()!!.onPackageSelected(blp)
            }
        } else {
            // The count map is set from the new mGiftNum before the selector is told to redraw
            // that one item.
            blp.updateCountMap(blp.mGiftNum)
            mPackageSelector.onPackageDataChanged(blp)
            if (getPanelCallback() != null) {
                getPanelCallback()!!.onPackageLongClick(blp)
            }
        }
    }

    /**
     * Stops the spinner, shows the board, hides any error view, fills the selector, then reports
     * exposure of what is now on screen.
     */
    private fun showPackageList(list: ArrayList<Any?>) {
        mLoadingView.stopLoading()
        mMainBoard.setVisibility(View.VISIBLE)
        packageAdapter?.hide()
        updateSelectorData(list)
        reportBagExposure()
    }

    @Suppress("UNCHECKED_CAST")
    private fun updateSelectorData(list: ArrayList<Any?>) {
        // Landscape passes the list unchanged. Vertical pads it first, so the list object passed
        // in grows by the padding.
        when (mScreenMode) {
            PlayerScreenMode.LANDSCAPE -> {
                (mPackageSelector as LiveHorizontalBagSelector).updatePackages(
                    list as ArrayList<Any>
                )
            } else -> {
                padPackageList(list)
                (mPackageSelector as LiveVerticalBagSelector).updatePackages(
                    list as ArrayList<Any>
                )
            }
        }
    }

    // Fills short lists with empty slots so the vertical grid always shows five cells
    private fun padPackageList(list: ArrayList<Any?>) {
        if (list.size > 4) {
            return
        }
        // Padding is 5 minus the current size. A list of 2 gets 3 nulls and a list of 4 gets 1,
        // both ending with five entries; a list longer than 4 is left as is.
        val padCount: Int = 4 - list.size + 1
        for (index in 0 until padCount) {
            list.add(null)
        }
    }

    /**
     * Only runs while the fragment is visible, so hidden-state triggers such as a hiding
     * visibility change report nothing.
     */
    fun reportBagExposure() {
        if (!isVisible) {
            return
        }
        try {
            var list: ArrayList<Any?>? = null
            var tabIndex = 0
            // Landscape reports the selector's whole list with tab index 0. Vertical reports a
            // copy of the current page's items, with the page number as the tab index.
            if (mScreenMode == PlayerScreenMode.LANDSCAPE) {
                @Suppress("UNCHECKED_CAST")
                list = mPackageSelector.packageData as ArrayList<Any?>?
            } else {
                val verticalSelector =
                    mPackageSelector as? LiveVerticalBagSelector
                if (verticalSelector != null) {
                    // If the vertical selector has no ViewPager yet, page 0 is assumed.
                    tabIndex = if (verticalSelector.viewPager != null) verticalSelector.viewPager!!.currentItem else 0
                    list =
                        ArrayList<Any?>(verticalSelector.mAdapter.getPageItems(tabIndex))
                }
            }
            if (list == null || list.isEmpty()) {
                return
            }
            val ignoreList: ArrayList<Any?> =
                ArrayList<Any?>()
            ignoreList.add(null)
            list.removeAll(ignoreList)
            val ls = LongArray(list.size)
            // An element that is neither OldList nor NorraRiaPackage leaves its slot at 0.
            for (i in 0 until list.size) {
                if (list[i] is BiliLiveRoomGift.OldList) {
                    ls[i] = (list[i] as BiliLiveRoomGift.OldList).mId.toLong()
                } else if (list[i] is NorraRiaPackage) {
                    ls[i] = (list[i] as NorraRiaPackage).mGiftId
                }
            }
            // The tab index is sent 1-based, so vertical page 2 is reported as 3. The ids keep the
            // list's order after nulls are removed.
            giftViewModel.reportGiftBarShow("bag", tabIndex + 1, ls, null)
        } catch (e: Exception) {
        }
    }

    /**
     * Every visibility change triggers a report, and reportBagExposure itself skips the hidden
     * case.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        reportBagExposure()
    }

    /**
     * Despite its name, this shows the error state: the board is hidden and the spinner stopped
     * before the adapter shows its error view.
     */
    private fun showSelector() {
        mMainBoard.setVisibility(View.GONE)
        mLoadingView.stopLoading()
        // Retry returns to the loading look and refetches the bag, and the progress, list or error
        // streams then decide the next state.
        packageAdapter?.showError(
            object : Runnable {
                override fun run() {
                    mLoadingView.setVisibility(View.VISIBLE)
                    mMainBoard.setVisibility(View.GONE)
                    mLoadingView.startLoading()
                    giftViewModel.loadRoomGift()
                }
            }
        )
    }

    /**
     * Reuses the loading view as the empty-bag display, swapping its image and tip text instead of
     * hiding it.
     */
    private fun showEmptyState() {
        mMainBoard.setVisibility(View.GONE)
        mLoadingView.setVisibility(View.VISIBLE)
        mLoadingView.setImageResource(R.drawable.ic_empty_cute_girl_box)
        mLoadingView.setTipsText(R.string.live_pkg_empty)
        mLoadingView.showTips()
    }

    override fun createFragment(): Fragment {
        return this
    }

    /**
     * Redraws the selector from its current data without reloading anything.
     */
    fun resetSelector() {
        mPackageSelector.refresh()
    }
}
