/*
 * Hosts the watch-later list beside a video player: a list panel that opens and closes by toggling
 * this fragment from a bottom bar, plus the rule for choosing the next entry. initView must run
 * first, because it builds the view tree that onCreateView returns, creates the adapter and
 * subscribes to model LiveData and EventBusModel events. Player events (page change, playback
 * complete, screen-mode change) flow into the adapter's highlight and scroll position and into the
 * nested helper's next-item choice, which then goes back out as "switch_video" or "switch_page"
 * events. The list itself comes from WatchLaterApi and is kept in items.
 */
package tv.danmaku.bili.ui.video.watchlater

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import android.widget.Toast
import app.player.HandlerFactory
import app.player.Reporter2
import app.player.ToastHelper
import app.player.VideoPageKey

import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.account.subscribe.AccountListener
import com.bilibili.lib.account.subscribe.Topic
import com.bilibili.lib.ui.BaseAppCompatActivity
import com.bilibili.lib.ui.BaseFragment
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.okretro.ApiCallback

import java.util.ArrayList
import java.util.Random
import java.util.Stack

import tv.danmaku.bili.AppResources.AnimationResources
import tv.danmaku.bili.AppResources.AppDrawable
import tv.danmaku.bili.AppResources.AppId
import tv.danmaku.bili.AppResources.LayoutRes2
import tv.danmaku.bili.AppResources.StringRes2
import tv.danmaku.bili.ui.video.VideoDetailsActivity
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils
import tv.danmaku.bili.ui.video.viewmodel.UgcVideoModel
import tv.danmaku.bili.ui.watchlater.api.WatchLaterApi
import tv.danmaku.bili.ui.watchlater.api.WatchLaterItem
import tv.danmaku.bili.ui.watchlater.api.WatchLaterList
import tv.danmaku.bili.widget.LoadingImageView
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode
import tv.danmaku.biliplayer.viewmodel.EventBusModel
import tv.danmaku.biliplayer.viewmodel.PlayerViewModel

/**
 * Holds the views, counters and listeners for one watch-later panel; the fields stay null until
 * initView fills them.
 */
class VideoWatchLaterFragment : BaseFragment() {
    private var container: ViewGroup? = null
    private var indexView: TextView? = null
    private var arrowView: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var loadingView: LoadingImageView? = null
    private var adapter: WatchLaterAdapter? = null
    private var modeIcon: TintImageView? = null
    private var modeTip: TextView? = null
    /**
     * Position text shown in indexView; initView prints currentIndex + 1, while onItemSelected and
     * updateIndex print the raw adapter index.
     */
    private var currentIndex: Int = 0
    private var totalCount: Int = 0
    private var activity: FragmentActivity? = null
    private var model: UgcVideoModel? = null
    /**
     * Time of the last accepted bottom-bar click, used for the 500 ms debounce in initView.
     */
    private var lastClickTime: Long = 0
    /**
     * modeIcons and modeTips are indexed by the helper's mode value, so their order must stay
     * order, random, single (0, 1, 2).
     */
    private val modeIcons: IntArray = intArrayOf(AppDrawable.ic_mode_order, AppDrawable.ic_mode_random, AppDrawable.ic_mode_single)
    private val modeTips: IntArray = intArrayOf(StringRes2.watch_later_play_mode_order, StringRes2.watch_later_play_mode_random, StringRes2.watch_later_play_mode_single)
    /**
     * Cached list from the last successful fetch; if it is non-empty when the activity is created,
     * the adapter is refreshed from it instead of fetching again.
     */
    private var items: ArrayList<WatchLaterItem>? = ArrayList()
    /**
     * Created lazily on first use; its init block subscribes it to account sign-in and sign-out.
     */
    private val playModeHelper by lazy { WatchLaterPlayModeHelper() }
    /**
     * Shared by the mode icon and the mode tip, so tapping either one advances the mode and shows
     * a toast naming it.
     */
    private val clickListener : android.view.View.OnClickListener = object : android.view.View.OnClickListener {
        override fun onClick(view: View?) {
            this@VideoWatchLaterFragment.playModeHelper.switchPlayMode()
            this@VideoWatchLaterFragment.updatePlayMode(this@VideoWatchLaterFragment.playModeHelper.getPlayMode(), true)
        }
    }
    /**
     * Receives taps from the adapter: a page tap switches the page, and an item tap switches the
     * video by its avid. Both close the panel first through "watch_later_hide_panel".
     */
    private val videoListener = object : WatchLaterAdapter.OnSelectListener {
        override fun onPageSelected(page: BiliVideoDetail.Page?) {
            EventBusModel.sendEvent(this@VideoWatchLaterFragment.activity, "watch_later_hide_panel")
            EventBusModel.post(this@VideoWatchLaterFragment.activity, "switch_page", page)
        }

        override fun onItemSelected(item: WatchLaterItem?) {
            // If the adapter is null, the index falls back to 0.
            this@VideoWatchLaterFragment.currentIndex = this@VideoWatchLaterFragment.adapter?.indexOfItem(item) ?: 0
            this@VideoWatchLaterFragment.indexView?.text = "${this@VideoWatchLaterFragment.currentIndex}/${this@VideoWatchLaterFragment.totalCount}"
            if (item != null) {
                Reporter2.reportVinfoWatchLaterVideoClick(item.avid.toString())
                EventBusModel.sendEvent(this@VideoWatchLaterFragment.activity, "watch_later_hide_panel")
                EventBusModel.post(this@VideoWatchLaterFragment.activity, "switch_video", PlayerViewModel.EventBusPayload(item.avid.toString()))
            }
        }
    }

    companion object {
        fun create(): VideoWatchLaterFragment = VideoWatchLaterFragment()
    }

    /**
     * Chooses the next entry for the current play mode and keeps a stack of played video/page
     * keys. switchPlayMode cycles the mode 0→1→2→0. Signing out resets the mode to order and
     * clears the history.
     */
    class WatchLaterPlayModeHelper : AccountListener {
        companion object {
            private val ORDER = 0
            private val RANDOM = 1
            private val SINGLE = 2
        }
        /**
         * 0 = ORDER, 1 = RANDOM, 2 = SINGLE; the fragment compares against the raw values 1 and 2.
         */
        private var mode: Int = 0
        private var random: Random? = null
        private var playHistory: Stack<VideoPageKey>? = null

        fun getPlayMode(): Int = this.mode

        init {
            BiliAccount.get(BiliContext.application()).subscribe(this,Topic.SIGN_IN,Topic.SIGN_OUT)
        }
        fun switchPlayMode() {
            mode++
            if (mode > 2) {
                mode = 0
            }
        }

        /**
         * Returns either a WatchLaterItem or a BiliVideoDetail.Page taken from the adapter, or
         * null when there is no adapter. SINGLE also advances in order here; the repeat for single
         * mode happens only in handlePlayComplete.
         */
        fun getNextItem(adapter: WatchLaterAdapter?): Any? {
            var item: Any? = null
            if (adapter != null){
                when (mode) {
                    ORDER -> item = getOrderedItem(adapter)
                    RANDOM -> item = getRandomItem(adapter)
                    SINGLE -> item = getOrderedItem(adapter)
                }
            }
            return item
        }

        /**
         * Starts from the current page row and falls back to the current watch-later row, then
         * returns the row after it. With a single row it returns that row. If both lookups give
         * -1, index + 1 is 0, so the first row is returned.
         */
        private fun getOrderedItem(adapter: WatchLaterAdapter?): Any? {
            val item: Any?
            if (adapter != null) {
                var index = adapter.findCurrentPageIndex()
                if (index == -1) {
                    index = adapter.findCurrentWatchLaterIndex()
                }
                // if has only one item
                if (adapter.itemCount == 1) {
                    item = adapter.getItem(0)
                } else {
                    item = adapter.getItem(index + 1)
                }
            } else {
                item = null
            }
            return item
        }

        /**
         * Excludes the current row by passing the larger of the page index and the watch-later
         * index to randomIndex. An empty adapter yields null.
         */
        private fun getRandomItem(adapter: WatchLaterAdapter?): Any? {
            val item: Any?
            if (adapter != null) {
                if (this.random == null) {
                    this.random = Random()
                }
                val current = Math.max(adapter.findCurrentPageIndex(), adapter.findCurrentWatchLaterIndex())
                item = if (adapter.itemCount > 0) adapter.getItem(randomIndex(adapter.itemCount, current)) else null
            } else {
                item = null
            }
            return item
        }

        // picks a random index, moving to a neighbour when it hits the current one
        private fun randomIndex(total: Int, current: Int): Int {
            val index: Int
            val next = this.random!!.nextInt(total)
            if (total <= 1 || next != current) {
                index = next
            } else {
                index = if (next == 0) {
                    1
                } else if (next == total - 1) {
                    next - 1
                } else {
                    next + 1
                }
            }
            return index
        }

        /**
         * Pushes only when the key differs from the top of the stack by video id or page id, so
         * repeated notifications for the same page leave a single entry.
         */
        fun pushHistory(playItem: VideoPageKey) {
            if (playHistory == null) {
                playHistory = Stack()
            }
            if (playHistory!!.empty()) {
                playHistory!!.push(playItem)
            } else {
                val previousItem = playHistory!!.peek()
                if (playItem.getVideoId() != previousItem.getVideoId() || playItem.getPageId() != previousItem.getPageId()) {
                    playHistory!!.push(playItem)
                }
            }
        }

        /**
         * Sign-in leaves the state alone; only sign-out clears the history and returns the mode to
         * order.
         */
        override fun onChange(topic: Topic) {
            if (topic == Topic.SIGN_OUT) {
                playHistory = Stack()
                mode = 0
            }
        }
    }

    /**
     * Returns the view tree inflated in initView rather than inflating here. If initView has not
     * run, this is null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return this.container
    }

    /**
     * With no cached items, the list is fetched after 150 ms; otherwise the adapter is refreshed
     * from the cache after 100 ms.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (this.items == null || this.items!!.isEmpty()) {
            HandlerFactory.postDelayed(0, object : Runnable {
                override fun run() {
                    this@VideoWatchLaterFragment.loadWatchLater()
                }
            }, 150)
        } else {
            HandlerFactory.postDelayed(0, object : Runnable {
                override fun run() {
                    this@VideoWatchLaterFragment.refreshAdapter()
                }
            }, 100)
        }
    }

    /**
     * Sets up the panel for a host activity and its bottom bar, and does nothing unless both are
     * non-null. The adapter is created only once, seeded with the model's current avid or -1.
     * Every call registers the observers again and starts a fetch.
     */
    fun initView(activity: FragmentActivity?, bottomView: ViewGroup?) {
        if (activity != null && bottomView != null) {
            this.activity = activity
            this.model = UgcVideoModel.get(activity)
            this.container = View.inflate(activity, LayoutRes2.bili_app_fragment_video_watch_later, null) as ViewGroup?
            this.loadingView = this.container?.findViewById<LoadingImageView>(AppId.loading_view)
            this.recyclerView = this.container?.findViewById(AppId.recycler_view)
            this.modeTip = this.container?.findViewById(AppId.tip_play_mode)
            this.modeIcon = this.container?.findViewById(AppId.icon_mode_order)
            this.modeTip = this.container?.findViewById(AppId.tip_play_mode)
            if (this.modeIcon != null) {
                this.modeIcon?.setOnClickListener(this.clickListener)
            }
            if (this.modeTip != null) {
                modeTip?.setOnClickListener(this.clickListener)
            }
            if (this.adapter == null) {
                this.adapter = WatchLaterAdapter(this.model?.getAvidValue() ?: -1L)
                this.adapter!!.setListener(this.videoListener)
            }
            this.recyclerView?.setLayoutManager(LinearLayoutManager(getContext()))
            this.recyclerView?.setItemAnimator(DefaultItemAnimator())
            this.recyclerView?.setAdapter(this.adapter)
            updatePlayMode(this.playModeHelper.getPlayMode(), false)
            this.currentIndex = this.model?.watchLaterIndex ?: 0
            this.totalCount = this.model?.watchLaterTotal ?: 0
            this.indexView = bottomView.findViewById(AppId.index_watch_later)
            this.arrowView = bottomView.findViewById(AppId.arrow_see_soon)
            // The bottom bar shows a one-based position, e.g. model index 0 of 12 reads "1/12".
            this.indexView?.text = "${this.currentIndex + 1}/${this.totalCount}"
            bottomView.setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(view: View?) {
                    // ignore clicks that follow the previous one within 500 ms
                    if (System.currentTimeMillis() - this@VideoWatchLaterFragment.lastClickTime >= 500) {
                        this@VideoWatchLaterFragment.lastClickTime = System.currentTimeMillis()
                        // Being visible means the fragment is currently added, so the bar toggles
                        // between dismiss and show.
                        if (this@VideoWatchLaterFragment.isVisible()) {
                            this@VideoWatchLaterFragment.dismissWatchLater(activity.getSupportFragmentManager())
                        } else {
                            this@VideoWatchLaterFragment.showWatchLater(activity, activity.getSupportFragmentManager(), "VideoWatchLaterFragment")
                        }
                    }
                }
            })
            if (this.model != null) {
                this.model?.detailLiveData?.observe(activity, object : Observer<BiliVideoDetail> {
                    override fun onChanged(detail: BiliVideoDetail?) {
                        this@VideoWatchLaterFragment.onVideoDetailChanged(detail)
                    }
                })
            }
            if (this.model != null) {
                this.model?.pageLiveData?.observe(activity, object : Observer<BiliVideoDetail.Page> {
                    override fun onChanged(page: BiliVideoDetail.Page?) {
                        this@VideoWatchLaterFragment.onPageChanged(page)
                    }
                })
            }
            // Events from the player side: a request to skip to the next entry, the end of
            // playback, and changes of screen mode.
            EventBusModel.observe(this.activity, "watch_later_play_next", object : Observer<Any> {
                override fun onChanged(any: Any?) {
                    this@VideoWatchLaterFragment.playNext()
                }
            })
            EventBusModel.observe(this.activity, "on_playing_complete", object : Observer<Any> {
                override fun onChanged(any: Any?) {
                    this@VideoWatchLaterFragment.handlePlayComplete()
                }
            })
            EventBusModel.observe(this.activity, "on_screenmode_changed", object : Observer<PlayerScreenMode> {
                override fun onChanged(mode: PlayerScreenMode?) {
                    this@VideoWatchLaterFragment.onScreenModeChanged(mode)
                }
            })
            loadWatchLater()
        }
    }

    /**
     * Loads the cached items into the adapter, syncs the index text to the adapter's current avid,
     * scrolls to it, then applies the current detail's pages after a delay.
     */
    private fun refreshAdapter() {
        if (this.adapter != null) {
            this.adapter!!.updateWatchLaterList(this.items)
            updateIndex(this.adapter!!.getCurrentAvid())
            scrollToCurrent()
            updateAdapterWithDetail(this.model?.getDetail())
        }
    }

    /**
     * Applies the pages after a 100 ms post; a null detail is ignored inside the runnable.
     */
    private fun updateAdapterWithDetail(detail: BiliVideoDetail?) {
        HandlerFactory.postDelayed(0, object : Runnable {
            override fun run() {
                if (detail != null) {
                    this@VideoWatchLaterFragment.adapter?.updatePages(detail)
                    this@VideoWatchLaterFragment.adapter?.refreshArrow()
                    this@VideoWatchLaterFragment.adapter?.highlightCurrent()
                }
            }
        }, 100)
    }

    /**
     * Updates the adapter before the detail passes through VideoDetailUtils.clearUgcSeason.
     */
    private fun onVideoDetailChanged(detail: BiliVideoDetail?) {
        updateAdapterWithDetail(detail)
        VideoDetailUtils.clearUgcSeason(detail)
    }

    /**
     * Runs only when both a page and the model's detail exist. It records the page in the history,
     * moves the highlight and scroll position, then posts two flags derived from the adapter's
     * isLastItem result for this page.
     */
    private fun onPageChanged(page: BiliVideoDetail.Page?) {
        val detail = model?.getDetail()
        if (page != null && detail != null) {
            playModeHelper.pushHistory(VideoPageKey(detail.mAvid, page.mCid))
            updateIndex(detail.mAvid)
            if (adapter != null) {
                adapter?.setAvid(detail.mAvid)
                adapter?.setCid(page.mCid)
                adapter?.highlightCurrent()
                scrollToCurrent()
            }
            val has = hasNext(page)
            EventBusModel.post(activity, "watch_later_show_next_tip", !has)
            // The next-entry control stays enabled when isLastItem is false or when the mode is
            // random (1).
            val enabled = !has || playModeHelper.getPlayMode() == 1
            EventBusModel.post(activity, "watch_later_next_enable", enabled)
        }
    }

    /**
     * In thumb mode the list returns to this fragment's container. In landscape or vertical
     * fullscreen it is removed and handed to the player by service name, so one RecyclerView
     * instance moves between the two places.
     */
    private fun onScreenModeChanged(mode: PlayerScreenMode?) {
        if (mode == PlayerScreenMode.VERTICAL_THUMB) {
            attachRecyclerView()
            scrollToCurrent()
        } else if (mode == PlayerScreenMode.LANDSCAPE || mode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
            val view = detachRecyclerView()
            if (view != null) {
                val host = activity
                if (host is VideoDetailsActivity) {
                    host.getPlayer()?.invokeService("WatchLaterPlayerEventWatchLaterRecyclerView", view)
                }
                scrollToCurrent()
            }
        }
    }

    /**
     * Single mode (2) replays the current video through the host player; every other mode advances
     * with playNext.
     */
    private fun handlePlayComplete() {
        if (playModeHelper.getPlayMode() == 2) {
            val host = activity
            if (host is VideoDetailsActivity) {
                host.getPlayer()?.play()
            }
        } else {
            playNext()
        }
    }

    /**
     * Posts a video switch or a page switch depending on the type of the next entry, then inserts
     * pages. A null result shows the "no next" toast.
     */
    private fun playNext() {
        val item = playModeHelper.getNextItem(adapter)
        if (item is WatchLaterItem) {
            EventBusModel.post(activity, "switch_video", PlayerViewModel.EventBusPayload(item.avid.toString()))
        } else if (item is BiliVideoDetail.Page) {
            EventBusModel.post(activity, "switch_page", item)
        }
        insertNextPage(item)
        if (item == null) {
            ToastHelper.show(activity!!, activity!!.getResources().getString(StringRes2.watch_later_next_empty_tip), Toast.LENGTH_SHORT)
        }
    }

    /**
     * Shows the spinner and fetches the list with the account's access key. On success with a
     * non-empty list the cache and the adapter are replaced. An empty or null list, or an error,
     * shows a toast and starts the loading animation.
     */
    private fun loadWatchLater() {
        showLoading()
        val account = BiliAccount.get(activity)
        WatchLaterApi.fetchWatchLaterList(account.getAccessKey(), object : ApiCallback<WatchLaterList?>() {
            override fun onSuccess(watchLaterList: WatchLaterList?) {
                this@VideoWatchLaterFragment.hideLoading()
                if (watchLaterList?.watchLaterItems != null && !watchLaterList.watchLaterItems.isEmpty()) {
                    this@VideoWatchLaterFragment.items = watchLaterList.watchLaterItems
                    this@VideoWatchLaterFragment.refreshAdapter()
                    return
                }
                ToastHelper.showRes(this@VideoWatchLaterFragment.activity, StringRes2.video_detail_watch_later_no_data, Toast.LENGTH_SHORT)
                this@VideoWatchLaterFragment.startLoadingAnimation()
            }

            override fun onError(t: Throwable) {
                this@VideoWatchLaterFragment.startLoadingAnimation()
                ToastHelper.showRes(this@VideoWatchLaterFragment.activity, StringRes2.video_detail_watch_later_load_failed, Toast.LENGTH_SHORT)
            }

            // Results are dropped only when the host is a VideoDetailsActivity that is no longer
            // attached; any other host always receives them.
            override fun shouldDeliver(): Boolean {
                val host = this@VideoWatchLaterFragment.activity
                return host !is VideoDetailsActivity || host.isAttached()
            }
        })
    }

    /**
     * Needs activity to be set, so it can only run after initView. mode indexes modeIcons and
     * modeTips and must be 0 to 2.
     */
    private fun updatePlayMode(mode: Int, toast: Boolean) {
        if (this.modeIcon != null) {
            this.modeIcon?.setImageDrawable(activity!!.getResources().getDrawable(this.modeIcons[mode]))
        }
        if (this.modeTip != null) {
            this.modeTip?.text = activity!!.getResources().getString(this.modeTips[mode])
        }
        if (toast) {
            ToastHelper.show(activity!!, activity!!.getResources().getString(this.modeTips[mode]), Toast.LENGTH_SHORT)
        }
        if (this.model != null) {
            // Same rule as in onPageChanged, applied to the model's current page.
            val z = !hasNext(this.model!!.getPage()) || this.playModeHelper.getPlayMode() == 1
            EventBusModel.post(this.activity, "watch_later_next_enable", z)
        }
    }

    /**
     * Picks the current row as the larger of the page index and the watch-later index. Example
     * with 20 rows: current 3 leaves 17 > 5 rows, so row 2 is placed at the top; current 17 leaves
     * 3 rows, so the view scrolls to the last row, 19.
     */
    fun scrollToCurrent() {
        if (this.recyclerView != null && this.adapter != null) {
            val adapter = this.adapter
            if (adapter != null) {
                var layoutManager = this.recyclerView?.getLayoutManager() as LinearLayoutManager?
                val current = Math.max(adapter.findCurrentPageIndex(), adapter.findCurrentWatchLaterIndex())
                if (adapter.getItemCount() - current > 5) {
                    layoutManager?.scrollToPositionWithOffset(current - 1, 0)
                } else {
                    layoutManager?.scrollToPosition(adapter.getItemCount() - 1)
                }
            }
        }
    }

    /**
     * Changes the counters only when the avid is found in the adapter; otherwise the previous text
     * stays.
     */
    private fun updateIndex(avid: Long) {
        if (this.adapter != null) {
            val item = this.adapter!!.findItem(avid)
            if (item != null) {
                this.currentIndex = this.adapter!!.indexOfItem(item)
                this.totalCount = this.adapter!!.countWatchLaterItems()
                this.indexView?.text = "${this.currentIndex}/${this.totalCount}"
            }
        }
    }

    /**
     * Returns the RecyclerView even if there was no container to remove it from.
     */
    private fun detachRecyclerView(): View? {
        if (this.recyclerView != null && this.container != null) {
            this.container?.removeView(this.recyclerView)
        }
        return this.recyclerView
    }

    /**
     * A view can have only one parent, so it is first removed from any other ViewGroup (such as
     * the player's), then added to the container unless it is already a child.
     */
    private fun attachRecyclerView() {
        if (this.recyclerView != null) {
            val parent = this.recyclerView?.getParent()
            if (!(parent == null || parent == this.container || parent !is ViewGroup)) {
                parent.removeView(recyclerView)
            }
            if (this.container != null && this.container?.indexOfChild(recyclerView) == -1) {
                this.container?.addView(this.recyclerView)
            }
        }
    }

    /**
     * When the next entry is a whole video, the pages of the currently playing watch-later row are
     * inserted just after that row.
     */
    private fun insertNextPage(item: Any?) {
        if (this.adapter != null) {
            var playIndex = this.adapter!!.findCurrentWatchLaterIndex()
            val watchLaterItem = this.adapter!!.getItem(playIndex)
            if (item is WatchLaterItem && watchLaterItem is WatchLaterItem) {
                playIndex++
                this.adapter!!.insertPages(playIndex, watchLaterItem.pages)
            }
        }
    }

    private fun showLoading() {
        this.loadingView?.visibility = View.VISIBLE
        this.loadingView?.startLoading()
    }

    private fun hideLoading() {
        this.loadingView?.stopLoading()
        this.loadingView?.visibility = View.GONE
    }

    /**
     * Passes through the adapter's isLastItem result and gives true when there is no adapter.
     */
    private fun hasNext(obj: Any?): Boolean {
        return this.adapter?.isLastItem(obj) ?: true
    }

    /**
     * Makes the loading view visible if it is not shown, then plays its animation; hideLoading is
     * the call that hides it again.
     */
    private fun startLoadingAnimation() {
        if (this.loadingView == null || !this.loadingView!!.isShown()) {
            this.loadingView?.visibility = View.VISIBLE
        }
        this.loadingView?.playAnimation()
    }

    /**
     * The arrow turns to -180 degrees when the panel opens and back to 0 when it closes, over 200
     * ms.
     */
    private fun rotateArrow(rotate: Int) {
        this.arrowView?.animate()?.rotation(rotate.toFloat())?.setDuration(200)?.start()
    }

    /**
     * executePendingTransactions flushes queued transactions so isAdded reflects any add still
     * pending, which stops a double add. Nothing is added while a BaseAppCompatActivity host is
     * stopped. The commit allows state loss, so it does not throw after the state is saved.
     */
    fun showWatchLater(activity: FragmentActivity?, manager: FragmentManager?, fragmentName: String?) {
        if (activity != null && manager != null && fragmentName != null) {
            manager.executePendingTransactions()
            if (!this.isAdded() && (activity !is BaseAppCompatActivity || !activity.isStopped())) {
                manager.beginTransaction().setCustomAnimations(AnimationResources.br_top_in, 0).add(AppId.fragment, this, fragmentName).commitAllowingStateLoss()
                rotateArrow(-180)
                Reporter2.reportVinfoWatchLaterListClick("open")
            }
        }
    }

    /**
     * Applies the same flush and stopped-host check before removing. isRemoving prevents queuing a
     * second removal.
     */
    fun dismissWatchLater(manager: FragmentManager?) {
        if (manager != null) {
            manager.executePendingTransactions()
            if (!this.isRemoving()) {
                val activity = getActivity()
                if (activity !is BaseAppCompatActivity || !activity.isStopped()) {
                    manager.beginTransaction().setCustomAnimations(0, AnimationResources.br_top_out).remove(this).commitAllowingStateLoss()
                    rotateArrow(0)
                    Reporter2.reportVinfoWatchLaterListClick("close")
                }
            }
        }
    }
}
