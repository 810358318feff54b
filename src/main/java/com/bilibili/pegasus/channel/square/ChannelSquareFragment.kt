/*
 * Runs the channel square screen: a tab strip over a ViewPager whose list starts with a square tab
 * and, for a signed-in user, continues with their subscribed channels. loadData sends two separate
 * requests through ChannelRepository, one for the channel list and one for square content. Their
 * callbacks feed setChannels and setSquareInfo, which set hasSquareData so that view recreation
 * and reload can skip work. Sign-in, sign-out and subscription changes start reloads, and
 * loginState tells the square request which sign-in change just happened. A one-time popup hint by
 * the manage button is shown after layout and remembered in preferences.
 */
package com.bilibili.pegasus.channel.square

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.annotation.VisibleForTesting
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow

import app.player.ForegroundMonitor2
import app.player.PageCallback
import app.player.PegasusConfig
import common.R
import app.player.TabPageProvider

import com.bilibili.app.comm.channelsubscriber.ChannelSubscribeWatcher
import com.bilibili.base.PreferenceStore
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.account.subscribe.AccountListener
import com.bilibili.lib.account.subscribe.Topic
import com.bilibili.lib.ui.BaseFragment
import com.bilibili.okretro.ApiCallback
import com.bilibili.pegasus.api.ChannelRepository
import com.bilibili.pegasus.api.model.Channel
import com.bilibili.pegasus.api.model.ChannelMySubscribeInfo
import com.bilibili.pegasus.api.model.ChannelSquareInfo
import com.bilibili.pegasus.channel.ChannelEventReporter
import com.bilibili.pegasus.channel.detail.DetailFragment
import com.bilibili.pegasus.channel.manage.ChannelManageActivity
import com.bilibili.pegasus.router.PegasusRouter

import tv.danmaku.android.log.BLog
import tv.danmaku.bili.category.CategoryMeta
import tv.danmaku.bili.widget.PagerSlidingTabStrip

class ChannelSquareFragment : BaseFragment(), PageCallback, TabPageProvider, ChannelSubscribeWatcher.Observer,
    AccountListener {

    /**
     * Holds the last regions and promos handed to setSquareInfo; the square error callback checks
     * it to decide whether an error page is needed.
     */
    private val squareInfo = ChannelSquareInfo()
    /**
     * Mirrors the list last passed to the adapter, so page positions map to channels in
     * onPageSelected.
     */
    private var channels: List<Channel> = arrayListOf()
    private lateinit var pagerStrip: PagerSlidingTabStrip
    private lateinit var viewPager: ViewPager
    private lateinit var squareRecommendFragment: SquareFragment
    private lateinit var manageButton: View
    private lateinit var loginHint: View
    private lateinit var manageLayout: View
    /**
     * The selected channel; setChannels uses it to keep the same tab selected when the list is
     * replaced.
     */
    private var currentChannel: Channel? = null
    /**
     * Index of the previously selected page, needed to mark its DetailFragment as no longer
     * visible when another page is picked.
     */
    private var currentPosition: Int = 0

    private var currentDetailFragment: DetailFragment? = null

    private var manageHintPopup: PopupWindow? = null

    private var hasSquareData: Boolean = false

    // 2 after signing in, 1 after signing out, 0 otherwise
    private var loginState = 0

    /**
     * One entry with id 0 that stands for the square tab; it is lazy because it needs a context
     * for its name, and the 0L lookup in onViewCreated finds the recommend fragment under the same
     * id.
     */
    private val fakeSquareInfoList by lazy {
        arrayListOf(Channel(0L, context?.getString(R.string.channel_promo_square_name)))
    }

    private var pagerAdapter: SquarePagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ChannelSubscribeWatcher.instance.addObserver(this)
        BiliAccount.get(context).subscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT)
        // Set once at creation so the first square request knows whether the user is signed in.
        loginState = if (BiliAccount.get(context).isLoggedIn) {
            2
        } else {
            1
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bili_channel_page_square, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        pagerStrip = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.viewpager)
        manageButton = view.findViewById(R.id.manage_channel)
        manageButton.setOnClickListener(ManageClickListener)
        loginHint = view.findViewById(R.id.manage_login_hint)
        loginHint.setOnClickListener(LoginHintClickListener)
        manageLayout = view.findViewById(R.id.manage_layout)
        // After recreation the child fragment manager may still hold the square fragment under id
        // 0, so it is reused rather than duplicated.
        squareRecommendFragment =
            SquarePagerAdapter.find(childFragmentManager, viewPager.id, 0L) as? SquareFragment ?: SquareFragment()
        squareRecommendFragment.setListener(this)
        // The adapter survives view recreation; only a new ViewPager is attached to it.
        if (pagerAdapter == null) {
            pagerAdapter = SquarePagerAdapter(childFragmentManager, fakeSquareInfoList, squareRecommendFragment)
        }
        pagerAdapter?.setCurrentPosition(viewPager.id)
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(pageChangeListener)
        pagerStrip.setViewPager(viewPager)
        pagerStrip.setOnPageReselectedListener(pageChangeListener)
        // On recreation with data already loaded, only the visibility of the manage views is
        // restored, with no new request.
        if (!hasSquareData) {
            loadData()
        } else {
            updateVisibility(channels)
        }
        ForegroundMonitor2.getInstance().track(viewPager)
    }

    private fun setManageViewsVisibility(visibility: Int) {
        manageLayout.visibility = visibility
        pagerStrip.visibility = visibility
    }

    fun startRefresh() {
        squareRecommendFragment.setRefreshStart()
    }

    fun finishRefresh() {
        squareRecommendFragment.setRefreshCompleted()
    }

    fun showError() {
        setManageViewsVisibility(View.GONE)
        squareRecommendFragment.showErrorTips()
    }

    fun loadData() {
        loadChannels()
        loadSquare()
    }

    fun loadChannels() {
        // Signed out, the list is just the square tab, so no request is made.
        if (BiliAccount.get(context).isLoggedIn) {
            ChannelRepository.loadMySubscribeChannels(mySubscribeCallback)
        } else {
            setChannels(fakeSquareInfoList)
        }
    }

    fun loadSquare() {
        startRefresh()
        ChannelRepository.loadSquareInfo(
            loginState,
            squareCallback
        )
    }

    /**
     * Once square data exists, the channel list is left alone and only the square content is
     * fetched again.
     */
    fun reload() {
        if (hasSquareData) {
            loadSquare()
        } else {
            loadData()
        }
    }

    private val mySubscribeCallback = object : ApiCallback<ChannelMySubscribeInfo>() {
        override fun isCancel(): Boolean = activityDie()

        override fun onSuccess(t: ChannelMySubscribeInfo?) {
            t?.let {
                val mySubscribeChannels = it.channels ?: arrayListOf()
                // Keeps the square tab plus at most displayCount channels, e.g. displayCount 3
                // with 5 subscriptions gives square plus the first 3.
                setChannels((fakeSquareInfoList + mySubscribeChannels).take(it.displayCount + 1))
            }
        }

        override fun onError(t: Throwable?) {
        }
    }

    private val squareCallback = object : ApiCallback<ChannelSquareInfo>() {

        override fun isCancel(): Boolean = activityDie()

        override fun onSuccess(t: ChannelSquareInfo?) {
            // Only the first successful load after a sign-in change reports that change; later
            // loads send 0.
            loginState = 0
            // Regions are filtered according to game center visibility, and invalid promos are
            // dropped before display.
            t?.regions = filterRegions(t?.regions, PegasusConfig.isGameCenterVisible)
            t?.squarePromos = t?.squarePromos?.filter {
                it.isValid()
            }
            setSquareInfo(t, false)
        }

        override fun onError(t: Throwable?) {
            finishRefresh()
            // On failure after square data has been shown, the existing content stays and no
            // error page appears.
            if (squareInfo.regions == null && squareInfo.squarePromos == null) {
                hasSquareData = false
                showError()
            }
        }
    }

    // Without visibility, the region with tid 65539 is left out
    @VisibleForTesting
    fun filterRegions(regions: ArrayList<CategoryMeta>?, visible: Boolean): ArrayList<CategoryMeta>? {
        // Returns a new filtered list when hidden; when visible, or when regions is null, the same
        // instance comes back.
        return if (!visible && regions != null) {
            arrayListOf<CategoryMeta>().apply {
                addAll(regions.filter {
                    it.mTid != 65539
                })
            }
        } else {
            regions
        }
    }

    private val pref by lazy { PreferenceStore(context) }

    private fun isManageHintShown(): Boolean {
        return pref.getBoolean(MANAGE_SHOW_HINT_SP_KEY, false)
    }

    private fun setManageHintShown(shown: Boolean) {
        pref.putBoolean(MANAGE_SHOW_HINT_SP_KEY, shown)
    }

    private fun updateVisibility(channelList: List<Channel>?) {
        // A null or empty list hides both the manage layout and the tab strip.
        setManageViewsVisibility(if (channelList?.isEmpty() != false) View.GONE else View.VISIBLE)
        updateManageViews()
    }

    private fun updateManageViews() {
        if (BiliAccount.get(context).isLoggedIn) {
            manageButton.visibility = View.VISIBLE
            loginHint.visibility = View.GONE
            // The hint popup is only built here; it is shown later by the layout listener, once
            // the button has a visible position.
            if (!isManageHintShown()) {
                manageHintPopup = PopupWindow(context)
                manageHintPopup?.apply {
                    contentView = LayoutInflater.from(
                        view?.context
                    )
                        .inflate(R.layout.bili_channel_layout_square_manage_hint, view as? ViewGroup, false)
                }
                manageHintPopup?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                manageHintPopup?.isOutsideTouchable = true
                // Clearing the field on dismiss makes dismissManageHint a no-op afterwards.
                manageHintPopup?.setOnDismissListener { manageHintPopup = null }
                manageButton.viewTreeObserver.addOnGlobalLayoutListener(manageHintLayoutListener)
            }
        } else {
            manageButton.visibility = View.GONE
            loginHint.visibility = View.VISIBLE
        }
    }

    private fun dismissManageHint() {
        // A popup that was created but never shown is left in place by this check.
        manageHintPopup?.takeIf { it.isShowing }?.run {
            dismiss()
            manageHintPopup = null
        }
    }

    override fun onDetach() {
        dismissManageHint()
        super.onDetach()
    }

    fun setChannels(channelList: List<Channel>?) {
        channelList?.let {
            updateVisibility(it)
            // An empty list leaves hasSquareData unchanged, so it can still be set by square
            // content.
            if (it.isNotEmpty()) {
                hasSquareData = true
            }
            val index = it.indexOf(currentChannel)
            pagerAdapter?.setChannels(it)
            // indexOf gives -1 when the previous channel is gone, and index 0 is the square tab
            // anyway, so both fall back to page 0.
            viewPager.currentItem = if (index > 0) {
                index
            } else {
                0
            }
            pagerStrip.notifyDataSetChanged()
            channels = it
            // Called by hand so the visible DetailFragment and currentChannel stay in sync even if
            // the ViewPager fires no selection event for an unchanged index.
            pageChangeListener.onPageSelected(viewPager.currentItem)
        }
    }

    fun setSquareInfo(t: ChannelSquareInfo?, fromCache: Boolean) {
        t?.let {
            // A response with neither regions nor promos still replaces the stored values but does
            // not mark data as present.
            if (it.regions != null || it.squarePromos != null) {
                hasSquareData = true
            }
            squareInfo.regions = t.regions
            squareInfo.squarePromos = t.squarePromos
            squareRecommendFragment.showInfo(it, fromCache)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also dismissed here as well as in onDetach, and both observer registrations made in
        // onCreate are undone.
        dismissManageHint()
        ChannelSubscribeWatcher.instance.removeObserver(this)
        BiliAccount.get(context).unsubscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT)
    }

    override fun getPageCallback(): PageCallback? = this

    override fun onNavigate(args: Map<String, Any?>?) {
    }

    override fun onShow() {
    }

    override fun onHide() {
        // Asks the current page's fragment to refresh when it implements Refreshable; a tab
        // reselect takes the same path.
        currentChannel?.let {
            (pagerAdapter?.findFragment(it.id) as? Refreshable)?.refresh()
        }
    }

    override fun onChange(topic: Topic?) {
        loginState = when (topic) {
            Topic.SIGN_IN -> 2
            Topic.SIGN_OUT -> 1
            else -> 0
        }
        // Both lists are reloaded, because the channel tabs and the square request both depend on
        // the account.
        loadData()
    }

    override fun onStateChanged(state: Int) {
        // A subscription change only affects the tab list, so square content is not fetched again.
        loadChannels()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Carries the host's hidden state down to the visible channel page and to the foreground
        // tracking of the pager.
        currentDetailFragment?.setVisibleToUser(!hidden)
        ForegroundMonitor2.getInstance().track(viewPager, !hidden)
    }

    companion object {
        private object ManageClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                ChannelManageActivity.start(v.context)
                ChannelEventReporter.reportMyChannelAllClick()
            }
        }

        private object LoginHintClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                PegasusRouter.openLogin(v.context)
            }
        }

        /**
         * Preference key for whether the manage hint has already been shown once.
         */
        private const val MANAGE_SHOW_HINT_SP_KEY = "channel_square_manage_hint_display"
    }

    private val manageHintLayoutListener = ManageHintLayoutListener()

    private val pageChangeListener = PageChangeListener()

    /**
     * Waits for a layout in which the manage button is visible on screen, then shows the hint once
     * and removes itself.
     */
    private inner class ManageHintLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val hideManageHintAction = {
                manageButton.viewTreeObserver.removeGlobalOnLayoutListener(this)
            }
            val location = Rect()
            manageButton.getGlobalVisibleRect(location)
            // If the fragment is gone, the listener is removed but the preference stays false, so
            // the hint can appear on a later visit.
            if (isDetached || activityDie() || view == null) {
                BLog.e("HomePageChannel", "Home page is dead!!")
                hideManageHintAction.invoke()
            } else if (userVisibleHint && !location.isEmpty) {
                hideManageHintAction.invoke()
                manageHintPopup?.run {
                    contentView.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    // Anchored under the button so that the popup's right edge sits 48 pixels
                    // right of the button's centre; the content is measured first so its width is
                    // known.
                    showAtLocation(
                        view,
                        Gravity.NO_GRAVITY,
                        location.centerX() - contentView.measuredWidth + 48,
                        location.bottom
                    )
                    // Dismissed automatically after 5000 milliseconds if the user has not touched
                    // outside it.
                    contentView.postDelayed(
                        {
                            dismissManageHint()
                        },
                        5000
                    )
                    update(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
                }
                setManageHintShown(true)
            }
        }
    }

    private inner class PageChangeListener : ViewPager.OnPageChangeListener,
        PagerSlidingTabStrip.OnPageReselectedListener {

        override fun onPageReselected(position: Int) {
            onHide()
        }

        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
            // getOrNull gives null when the position is past the list, e.g. while the adapter and
            // channels are briefly out of step.
            currentChannel = channels.getOrNull(position)

            (pagerAdapter?.getItem(currentPosition) as? DetailFragment)?.setVisibleToUser(false)
            (pagerAdapter?.getItem(position) as? DetailFragment)?.let {
                currentDetailFragment = it
                currentDetailFragment?.setVisibleToUser(true)
            }
            currentPosition = position
        }
    }
}
