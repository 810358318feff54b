/*
 * Abstract base for a live-room rank tab that shows a ranked list above a bottom bar, which
 * changes with login state and the viewer's own rank. In onCreate it subscribes to login changes
 * and reads the sub-tab info from its arguments. createContentView inflates the layout, caches its
 * child views, styles them for the current screen mode and applies the login state. onViewCreated
 * sets up the list, resolves the shared tab view model and builds the adapter. Subclasses supply
 * the room ID and tab names, call loadEmptyTips, and report the viewer's standing through
 * showOwnRank.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.method.LinkMovementMethod
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.player.DensityUtils2
import app.player.ItemPagerAdapter2 as ItemPagerAdapter
import app.player.LiveLog
import app.player.R

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.skadapter.LoadMoreAdapter
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomTabInfo
import com.bilibili.norraria.videoliveplayer.net.beans.rank.BiliLiveMobileRank
import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.EmptyMarker
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.SourceMasterInfo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.checkLogin
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.BaseRefreshFragment
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.LiveRoomTabViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.reportTaskEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card.LiveRoomCardViewModel

import tv.danmaku.android.log.BLog
import tv.danmaku.bili.widget.RecyclerView
import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout

/**
 * 直播间榜单
 */
abstract class BaseRoomLiveRankFragment : BaseRefreshFragment(), ItemPagerAdapter.FragmentFactory, LogTagProvider {

    /**
     * Built in onViewCreated; reading it before then throws, because it is lateinit.
     */
    protected lateinit var adapter: LoadMoreAdapter
    /**
     * Resolved from rootViewModel's viewModelMap in onViewCreated; the login click handler and
     * openFeedTab read it.
     */
    protected lateinit var tabViewModel: LiveRoomTabViewModel

    /**
     * Subclasses can read these view references, but only createContentView assigns them, so each
     * stays null until the layout is inflated.
     */
    protected var bottomLayout: ViewGroup? = null
        private set
    protected var descText: TextView? = null
        private set
    protected var descLayout: LinearLayout? = null
        private set
    protected var feedTitle: TextView? = null
        private set
    protected var feedNum: TextView? = null
        private set
    protected var rankNum: TextView? = null
        private set
    protected var feedMedal: TextView? = null
        private set
    protected var feedDivide: View? = null
        private set
    protected var actionLayout: LinearLayout? = null
        private set
    protected var actionDesc: TextView? = null
        private set
    protected var recycler: RecyclerView? = null
        private set
    protected var myIcon: ImageView? = null
        private set
    private var bottomDivider: View? = null
    /**
     * Read from the "KEY_SUB_TAB_INFO" argument in onCreate and stays null when the fragment has
     * no arguments.
     */
    protected var subTabInfo: NorraRiaRoomTabInfo.LiveSubTabInfo? = null
        private set

    /**
     * Starts empty until a subclass calls loadEmptyTips, and is read through getEmptyTips by the
     * adapter's empty view.
     */
    private var emptyTips = ""

    override fun getLogTag(): String {
        return "BaseRoomLiveRankFragmentV3"
    }

    @CallSuper
    override fun createContentView(inflater: LayoutInflater, parent: SwipeRefreshLayout, savedInstanceState: Bundle?): View {
        // The apply block caches every child view first, so the also block can use those
        // references.
        return inflater.inflate(R.layout.bili_app_fragment_live_rank_v3, parent, false).apply {
            bottomLayout = findViewById(R.id.rank_bottom_layout)
            bottomDivider = findViewById(R.id.rank_bottom_divider)
            descText = findViewById(R.id.desc)
            descLayout = findViewById(R.id.rank_desc_layout)
            feedTitle = findViewById(R.id.feed_title)
            feedNum = findViewById(R.id.feed_num)
            rankNum = findViewById(R.id.rank_num)
            feedDivide = findViewById(R.id.feed_divide)
            feedMedal = findViewById(R.id.feed_medal)
            actionLayout = findViewById(R.id.rank_action_layout)
            actionDesc = findViewById(R.id.rank_action_desc)
            myIcon = findViewById(R.id.icon_my)
            recycler = findViewById(R.id.recycler)
        }.also {
            // markAttached and updateLoginState must run after the view references are cached, or
            // their null-safe calls would do nothing.
            markAttached()
            updateLoginState()
            // LinkMovementMethod makes clickable spans in descText respond to taps, and
            // highlightColor sets the tint shown while a span is pressed.
            descText?.movementMethod = LinkMovementMethod.getInstance()
            context?.run { descText?.highlightColor = ContextCompat.getColor(this, R.color.gray_dark_alpha26) }
        }
    }

    abstract fun getRoomTabName(): String

    abstract fun getSubTabName(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any non-null login value, true or false, triggers a refresh; a null value is ignored.
        rootViewModel.roomData.isLogin
                .observe(this, "BaseRoomLiveRankFragmentV3", Observer<Boolean> { t ->
                    t?.let { onRefresh() }
                })
        // Missing arguments leave subTabInfo null.
        arguments?.let { subTabInfo = it.getParcelable("KEY_SUB_TAB_INFO") }
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With setRecycleChildrenOnDetach(true), the layout manager recycles its child views when
        // the list is detached from the window.
        recycler?.layoutManager = LinearLayoutManager(recycler?.context).apply { setRecycleChildrenOnDetach(true) }
        recycler?.overScrollMode = View.OVER_SCROLL_NEVER
        val model = rootViewModel.viewModelMap.get(LiveRoomTabViewModel::class.java)
        // The `!is` check rejects both a missing entry and an entry of the wrong type, and fails
        // fast with IllegalStateException.
        if (model !is LiveRoomTabViewModel) {
            throw IllegalStateException(LiveRoomTabViewModel::class.java.name + " was not injected !")
        }
        tabViewModel = model
        // The factory gets a function reference rather than the string, so it can read emptyTips
        // whenever it calls it.
        adapter = LoadMoreAdapter(emptyViewFactory = PlaceHolderViewHolder.Factory(::getEmptyTips))
    }

    override fun onVisibilityChanged(isVisibleToUser: Boolean) {
        super.onVisibilityChanged(isVisibleToUser)
        // Each time the tab becomes visible it refreshes; becoming hidden does nothing.
        if (isVisibleToUser) {
            onRefresh()
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        startRefreshing()
    }

    /**
     * The pager adapter gets this same fragment instance on every call.
     */
    override fun createFragment(): Fragment = this

    abstract fun getRoomId(): String

    private fun getEmptyTips(): String {
        return emptyTips
    }

    protected fun loadEmptyTips(@StringRes emptyResId: Int) {
        // Without an attached context the tips are reset to an empty string.
        emptyTips = context?.getString(emptyResId) ?: ""
    }

    private fun markAttached() {
        // This styling applies only outside VERTICAL_THUMB mode: a gray description colour, a 0.5
        // dp tinted divider, and a zero bottom margin when the list uses RelativeLayout params.
        if (rootViewModel.getScreenMode() != PlayerScreenMode.VERTICAL_THUMB) {
            context?.let {
                descText?.setTextColor(ContextCompat.getColor(it, R.color.live_room_rank_count_gray))
                bottomDivider?.layoutParams?.height = DensityUtils2.dpToPx(it, 0.5f)
                bottomDivider?.setBackgroundColor(ContextCompat.getColor(it, R.color.live_room_rank_divider_line_color))
                (recycler?.layoutParams as? RelativeLayout.LayoutParams)
                        ?.bottomMargin = 0
            }
        }
    }

    open fun updateLoginState() {
        // When logged in, the whole bottom bar is hidden. Otherwise it shows the not-logged-in tip
        // and a login action, which reports the room tab name and then calls checkLogin with true.
        if (rootViewModel.checkLogin(false)) {
            bottomLayout?.visibility = View.GONE
        } else {
            bottomLayout?.visibility = View.VISIBLE
            descText?.visibility = View.VISIBLE
            descLayout?.visibility = View.GONE
            actionLayout?.visibility = View.VISIBLE
            descText?.setText(R.string.live_msg_rank_unlogin_tip)
            actionDesc?.setText(R.string.live_msg_rank_go_login)
            actionLayout?.setOnClickListener {
                tabViewModel.reportTaskEvent(getRoomTabName())
                rootViewModel.checkLogin(true)
            }
        }
    }

    open fun openFeedTab() {
        // Reports the sub-tab, then posts SourceMasterInfo and then EmptyMarker, in that order.
        // The default master ID is the anchor's UID only when shouldShowFeed returns true.
        tabViewModel.reportTaskEvent(getSubTabName())
        rootViewModel.postEvent(SourceMasterInfo(
                from = getSubTabName(),
                defaultMasterId = if (shouldShowFeed()) tabViewModel.roomData.getAnchorUid() else null
        ))
        rootViewModel.postEvent(EmptyMarker())
    }

    /**
     * Returns false by default, so the base class posts a null default master ID.
     */
    protected open fun shouldShowFeed(): Boolean = false

    @CallSuper
    protected open fun showNameCard(uid: Long) {
        // Uses the same injection check as the tab view model before loading the card for uid in
        // this room.
        val model = rootViewModel.viewModelMap.get(LiveRoomCardViewModel::class.java)
        if (model !is LiveRoomCardViewModel) {
            throw IllegalStateException(LiveRoomCardViewModel::class.java.name + " was not injected !")
        }
        model.loadUserCardInfo(uid, getRoomId())
        val logTag = getLogTag()
        // Force-logging writes at debug level. Otherwise an info line is written only when levels
        // 4 and 3 are both enabled. A failure while building the message is logged and replaced
        // with an empty string.
        if (LiveLog.isForceLog()) {
            val message = try {
                "go to name card, uid is $uid"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.d(logTag, message ?: "")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            val message = try {
                "go to name card, uid is $uid"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(logTag, message ?: "")
        }
    }

    open fun showOwnRank(own: BiliLiveMobileRank.Own?) {
        // Both rank and score must be positive, and a null own or null fields count as 0. For
        // example, rank 3 with score 1200 calls showRank(1200, rankText), while rank 5 with score
        // 0 falls to log(rankText).
        if ((own?.rank ?: 0) > 0 && (own?.score ?: 0L) > 0L) {
            showRank(own?.score ?: 0L, own?.rankText)
        } else {
            log(own?.rankText)
        }
    }

    /**
     * Shows the unranked bottom bar: descText carries rankText and the action opens the feed tab.
     * Nothing changes when there is no context or the viewer is the anchor.
     */
    fun log(rankText: String?) {
        context?.let {
            if (rootViewModel.roomData.getUid() != rootViewModel.roomData.getAnchorUid()) {
                bottomLayout?.visibility = View.VISIBLE
                descText?.visibility = View.VISIBLE
                descText?.text = rankText
                actionLayout?.visibility = View.VISIBLE
                actionDesc?.text = it.getString(R.string.live_msg_seven_rank_go_feed)
                descLayout?.visibility = View.GONE
                actionLayout?.setOnClickListener {
                    openFeedTab()
                }
            }
        }
    }

    /**
     * Ranked variant: it swaps descText for descLayout, shows count as plain digits in feedNum
     * (1200 becomes "1200") and shows rankText in rankNum. The anchor viewing their own room sees
     * no change.
     */
    open fun showRank(count: Long, rankText: String?) {
        context?.let {
            if (rootViewModel.roomData.getUid() != rootViewModel.roomData.getAnchorUid()) {
                bottomLayout?.visibility = View.VISIBLE
                descLayout?.visibility = View.VISIBLE
                descText?.visibility = View.GONE
                actionLayout?.visibility = View.VISIBLE
                actionDesc?.text = it.getString(R.string.live_msg_seven_rank_go_feed)
                feedNum?.text = count.toString()
                rankNum?.text = rankText
                actionLayout?.setOnClickListener {
                    openFeedTab()
                }
            }
        }
    }

    companion object {

        // Badge drawables for the top three ranks
        val RANK_ICONS = SparseIntArray().apply {
            // Keys are rank positions 1 to 3; SparseIntArray.get returns 0 for any other rank.
            put(1, R.drawable.ic_live_room_rank_first)
            put(2, R.drawable.ic_live_room_rank_second)
            put(3, R.drawable.ic_live_room_rank_third)
        }
    }
}
