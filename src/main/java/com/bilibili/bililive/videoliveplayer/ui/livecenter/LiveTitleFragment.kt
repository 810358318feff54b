/*
 * Shows the signed-in user's live titles in a two-column grid and lets the user wear, cancel,
 * renew, level up or open each title. onCreateView builds the list and starts loading,
 * TitleListCallback rebuilds the shared titles list from the response, and a one-shot layout
 * listener then looks for a title id passed through newInstance2. When that id is found, the list
 * scrolls to the card and blinks its background once it is laid out. Wear and cancel share the
 * isOperating flag, so only one of those requests runs at a time.
 */
package com.bilibili.bililive.videoliveplayer.ui.livecenter


import com.bilibili.norraria.videoliveplayer.ui.livecenter.LiveCenterHeader
import com.bilibili.norraria.videoliveplayer.ui.livecenter.LiveCenterItem
import com.bilibili.norraria.videoliveplayer.ui.livecenter.LiveTitleCountItem
import com.bilibili.norraria.videoliveplayer.ui.livecenter.LiveTitleSimpleItem
import com.bilibili.norraria.videoliveplayer.ui.livecenter.MyTitleViewHolder
import com.bilibili.norraria.videoliveplayer.ui.livecenter.TitleCountViewHolder
import com.bilibili.norraria.videoliveplayer.ui.livecenter.TitleItemViewHolder
import com.bilibili.norraria.videoliveplayer.ui.livecenter.LiveTitleActivityV2
import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout

import app.player.ResourceIds6 as R
import app.player.LiveRoomRoutes
import app.player.ToastUtils
import app.player.BaseFragment3
import app.player.ThemeUtils
import app.player.TeenagerModeManager
import app.player.LiveLog

import com.bilibili.api.BiliApiException
import com.bilibili.norraria.skadapter.MultiTypeAdapter
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaCenterTitleData
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRenewTitleList
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserSeed
import com.bilibili.norraria.videoliveplayer.net.beans.livecenter.RedAlarm
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.ui.roomv3.title.renew.LiveUseRenewalTitleCardDialog
import com.bilibili.bililive.videoliveplayer.ui.utils.LiveSettingsUtils
import app.player.ScreenUtils
import com.bilibili.okretro.ApiCallback

import java.io.IOException
import java.util.UUID

import tv.danmaku.bili.widget.LoadingImageView

class LiveTitleFragment : BaseFragment3() {
    private lateinit var recyclerView: RecyclerView
    /**
     * Stays null when the container is not a FrameLayout, so the loading and empty helpers below
     * do nothing through their safe calls.
     */
    private var loadingView: LoadingImageView? = null
    /**
     * Only one blink runs at a time, because startBlink stops the previous animator before it
     * assigns a new one.
     */
    private var blinkAnimator: ValueAnimator? = null
    /**
     * Set by wearTitle2 and cancelTitle2 before their request and cleared in both success and
     * error, so taps made while a request is pending are ignored.
     */
    private var isOperating = false
    private var defaultBgColor = 0
    private var blinkColor = 0
    /**
     * Adapter position of the requested title, or -1 before one is found.
     */
    private var targetPosition = -1

    private val adapter = MultiTypeAdapter<LiveCenterItem>()
    /**
     * Backing list for the adapter, mutated in place by addTitleData and the wear and cancel
     * callbacks before each notifyDataSetChanged.
     */
    private val titles = mutableListOf<LiveCenterItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The blink fades from blinkColor to defaultBgColor, so both theme colours are resolved
        // once here before any card can blink.
        blinkColor = ThemeUtils.getThemeColor(context, R.color.live_daynight_title_blink_anim)
        defaultBgColor = ThemeUtils.getThemeColor(context, R.color.theme_color_bg_white)
        // The MyTitle factory sends card actions to onMyTitleCallBack, and the LiveCenterItem
        // factory sends source links to jumpToSource.
        adapter.registerFactories(
                TitleCountViewHolder.TitleCountViewHolderFactory(),
                MyTitleViewHolder.MyTitleViewHolderFactory(::onMyTitleCallBack),
                TitleItemViewHolder.TitleItemViewHolderFactory(),
                LiveCenterItemViewHolder.LiveCenterItemViewHolderFactory(::jumpToSource)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: SwipeRefreshLayout?, savedInstanceState: Bundle?): View {
        LiveLog.logDebug(TAG) { "onCreateView(), savedInstance is null:${savedInstanceState == null}" }
        val view = inflater.inflate(R.layout.bili_app_fragment_live_title, container, false)
        if (container != null) {
            addLoadingView(container)
        }
        hideSwipeRefreshLayout()

        recyclerView = view.findViewById(R.id.recycler)
        val gridLayoutManager = GridLayoutManager(context, 2)
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Count rows, empty-section headers and simple items span both columns, and every
                // other item takes one of the two.
                return when (adapter.getItem(position)) {
                    is LiveTitleCountItem, is LiveCenterHeader, is LiveTitleSimpleItem -> 2
                    else -> 1
                }
            }
        })
        recyclerView.layoutManager = gridLayoutManager
        // With space = 6dp, each card gets 6dp on its left and right and 12dp above it, so
        // neighbouring columns are 12dp apart.
        val space = ScreenUtils.dpToPx(context!!, 6f)
        recyclerView.addItemDecoration(TitleItemDecoration(space))
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Any change in scroll state, including the user starting to drag, cancels a
                // running blink and restores the card colour.
                stopBlink()
            }
        })
        recyclerView.adapter = adapter
        // Clearing before setItems makes a recreated view start empty until TitleListCallback
        // fills the list again.
        titles.clear()
        adapter.setItems(titles)

        loadUserTitles2()
        eraseRedAlarm()
        return view
    }

    override fun onStart() {
        super.onStart()
        LiveLog.logDebug(TAG) { "onStart()" }

        (activity as? LiveTitleActivityV2)?.updateTitle(R.string.live_center_my_title)
        // An empty title id makes reportClick send the event without a title_id parameter.
        reportClick("livecenter_mytitle_show", "")
    }

    override fun onStop() {
        super.onStop()
        stopBlink()
        LiveLog.logDebug(TAG) { "onStop()" }
    }

    private fun addLoadingView(container: ViewGroup) {
        if (container is FrameLayout) {
            loadingView = LoadingImageView(container.context)
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER
            loadingView?.layoutParams = params
            loadingView?.visibility = View.GONE
            container.addView(loadingView)
        }
    }

    fun showLoading() {
        // The loading view is made visible only when it is not already on screen, and the spinner
        // is restarted either way.
        if (loadingView?.isShown == false) {
            loadingView?.visibility = View.VISIBLE
        }
        loadingView?.startLoading()
    }

    fun hideLoading() {
        loadingView?.visibility = View.GONE
        loadingView?.stopLoading()
    }

    fun showEmpty() {
        if (loadingView?.isShown == false) {
            loadingView?.visibility = View.VISIBLE
        }
        // Reuses the loading view as the empty state by swapping its image and showing its empty
        // tips.
        loadingView?.setImageResource(R.drawable.ic_empty_cute_girl_box)
        loadingView?.showEmptyTips()
    }

    override fun onRefresh() {
        super.onRefresh()
        loadUserTitles2()
        LiveLog.logDebug(TAG) { "onRefresh()" }
    }

    private fun loadUserTitles2() {
        LiveLog.logInfo(TAG) { "loadUserTitles() started" }
        // Marks the refresh as running; TitleListCallback ends it in both success and error.
        setRefreshStart()

        LiveApiClient.getInstance().getUserTitleList(TitleListCallback())
    }

    private fun eraseRedAlarm() {
        LiveLog.logDebug(TAG) { "eraseRedAlarmOnServer() started" }
        // Sent once per created view for the "live_title" key, and its callback only logs the
        // result.
        LiveApiClient.getInstance().getOrUpdateRedAlarm("live_title", EraseRedAlarmCallback())
    }

    private fun wearTitle2(title: NorraRiaCenterTitleData.NorraRiaTitleBase) {
        LiveLog.logInfo(TAG) { "wearTitle() started, isOperating:$isOperating, title:${title.title}" }
        if (isOperating) {
            return
        }
        isOperating = true

        LiveApiClient.getInstance().wearTitle(title.title, object : ApiCallback<List<Void>>() {
            override fun onDataSuccess(data: List<Void>?) {
                LiveLog.logInfo(TAG) { "wearTitle() complete, dataSize:${data?.size}" }
                val liveTitle = NorraRiaUserSeed.Title()
                // The stored setting is built from the title id and activity of the worn title,
                // serialised with toString.
                liveTitle.mTitleId = title.title
                liveTitle.mActivity = title.activity
                LiveSettingsUtils.setTitle(context, liveTitle.toString())
                title.status = 1
                // Clears the status of the first other title marked as worn and then stops, which
                // leaves at most one of them worn when the list held only one before.
                for (item in titles) {
                    if (item !is NorraRiaCenterTitleData.NorraRiaTitleBase || item.title == title.title) {
                        continue
                    }
                    if (item.status == 1) {
                        item.status = 0
                        break
                    }
                }
                adapter.notifyDataSetChanged()
                ToastUtils.showShort(activity, R.string.operate_success)
                isOperating = false
            }

            override fun onError(error: Throwable) {
                if (error is BiliApiException) {
                    // Server errors show their own message for longer, I/O errors show a network
                    // message, and any other error shows a generic failure.
                    ToastUtils.showLong(activity, error.message)
                } else if (error is IOException) {
                    ToastUtils.showShort(activity, R.string.network_unavailable)
                } else {
                    ToastUtils.showShort(activity, R.string.operate_faild)
                }
                isOperating = false
                LiveLog.logError(TAG, error) { "wearTitle() error" }
            }

            override fun isCancel(): Boolean {
                // The response is treated as cancelled once activityDie() reports the host is
                // gone.
                return activityDie()
            }
        })
    }

    private fun cancelTitle2(title: NorraRiaCenterTitleData.NorraRiaTitleBase) {
        LiveLog.logInfo(TAG) { "cancelTitle() started, isOperating:$isOperating" }
        if (isOperating) {
            return
        }
        isOperating = true

        LiveApiClient.getInstance().cancelTitle(object : ApiCallback<List<Void>>() {
            override fun onDataSuccess(data: List<Void>?) {
                LiveLog.logInfo(TAG) { "cancelTitle() complete" }
                // Passing null clears the stored title that wearTitle2 saved.
                LiveSettingsUtils.setTitle(context, null)
                title.status = 0
                adapter.notifyDataSetChanged()
                ToastUtils.showShort(activity, R.string.operate_success)
                isOperating = false
            }

            override fun onError(error: Throwable) {
                if (error is BiliApiException) {
                    ToastUtils.showLong(activity, error.message)
                } else if (error is IOException) {
                    ToastUtils.showShort(activity, R.string.network_unavailable)
                } else {
                    ToastUtils.showShort(activity, R.string.operate_faild)
                }
                isOperating = false
                LiveLog.logError(TAG, error) { "cancelTitle() error" }
            }

            override fun isCancel(): Boolean {
                return activityDie()
            }
        })
    }

    private fun loadRenewalCard(bean: NorraRiaCenterTitleData.NorraRiaTitleBase) {
        val titleId = bean.title
        LiveLog.logInfo(TAG) { "start get renewal card with title, titleId is $titleId" }
        LiveApiClient.getInstance().getRenewalCardWithTitle(titleId, object : ApiCallback<NorraRiaRenewTitleList?>() {
            override fun onDataSuccess(data: NorraRiaRenewTitleList?) {
                LiveLog.logInfo(TAG) { "get renewal card with title success, data is null? -> ${data == null}" }
                // A null body shows no dialog. Otherwise the card image and shimmer flag (colorful
                // == 1) are copied from the title into the dialog data first.
                if (data != null) {
                    data.titleUrl = bean.titlePic.titleImg
                    data.isShimmerTitle = bean.colorful == 1
                    showRenewDialog(bean, "LiveUseRenewalTitleCardDialog" + UUID.randomUUID(), data)
                }
            }

            override fun onError(t: Throwable?) {
                if (t == null) {
                    LiveLog.logError(TAG) { "get renewal card with title error" }
                } else {
                    LiveLog.logError(TAG, t) { "get renewal card with title error" }
                }
                // Only server errors are shown to the user; other failures are only logged.
                if (t is BiliApiException) {
                    ToastUtils.showShort(activity, t.message)
                }
            }

            override fun isCancel(): Boolean {
                // Cancels the response when the fragment is detached, not added, has no activity,
                // or its activity is finishing.
                return isDetached || activity == null || activity?.isFinishing == true || !isAdded
            }
        })
    }

    private fun showRenewDialog(titleBean: NorraRiaCenterTitleData.NorraRiaTitleBase, fragmentTag: String, data: NorraRiaRenewTitleList) {
        val fragment = childFragmentManager.findFragmentByTag(fragmentTag)
        if (fragment != null && fragment.isAdded) {
            LiveLog.logInfo(TAG) { "showFragmentSafely failed for (fragment != null && fragment.isAdded)" }
        } else {
            val dialog = LiveUseRenewalTitleCardDialog.newInstance(data, false, object : LiveUseRenewalTitleCardDialog.OnCardUsedListener {
                override fun onCardUsed(batchId: Int, domain: Int, expireDateTime: String) {
                    // Using a renewal card only updates the expiry text of this title in memory
                    // and redraws; the list is not reloaded.
                    titleBean.expireTime = expireDateTime
                    adapter.notifyDataSetChanged()
                }
            })
            // commitAllowingStateLoss avoids an exception when this asynchronous response arrives
            // after the activity state has been saved.
            childFragmentManager.beginTransaction().add(dialog, fragmentTag).commitAllowingStateLoss()
        }
    }

    private fun jumpToSource(src: String?) {
        // Null or empty links are ignored, and so is a call made while the fragment has no
        // context.
        if (src.isNullOrEmpty()) {
            return
        }
        context?.let {
            LiveRoomRoutes.openUriInApp(it, src)
        }
    }

    private fun onMyTitleCallBack(title: NorraRiaCenterTitleData.NorraRiaTitleBase, action: Int) {
        // Card actions: 0 wears, 1 opens the level-up fragment, 2 cancels, 3 opens the title's H5
        // page and 4 starts renewal. Any other value is ignored.
        when (action) {
            0 -> wearTitle2(title)
            1 -> {
                reportClick("mytitle_levelup_click", title.title)
                (activity as LiveTitleActivityV2).switchFragment("LiveTitleFactoryFragmentV2", true, title.title)
            }
            2 -> cancelTitle2(title)
            3 -> {
                // Opening the H5 page is blocked while the live module is limited by teenager mode
                if (TeenagerModeManager.getInstance().isModuleLimited("live")) {
                    ToastUtils.showShort(context, R.string.live_teenagers_mode_limit_tips)
                    LiveLog.logInfo("LiveInputPanelGuideMedalAttach") { "get_medal click but live_teenagers_mode_limit" }
                } else {
                    reportClick("mytitle_view_click", title.title)
                    jumpToSource(title.h5Url)
                }
            }
            4 -> loadRenewalCard(title)
        }
    }

    private fun findRequestedTitle() {
        // The id from newInstance2 is consumed here and replaced by an empty string, so a later
        // refresh does not scroll or blink again.
        val titleId = arguments?.getString(EXTRA_TITLE_ID) ?: ""
        arguments?.putString(EXTRA_TITLE_ID, "")
        if (titleId.isNotEmpty()) {
            // Example: titles [Count(0,2), A, B, Count(1,1), C] with C's id requested gives
            // targetPosition 4.
            for (i in 0 until titles.size) {
                val item = titles[i]
                if (item is NorraRiaCenterTitleData.NorraRiaTitleBase) {
                    if (titleId == item.title) {
                        targetPosition = i
                        break
                    }
                }
            }

            // Position 0 always holds the first count row added by addTitleData, so only positions
            // above 0 can be title cards.
            if (targetPosition > 0) {
                scrollToTitle()
            }
        }
    }

    private fun scrollToTitle() {
        // GridLayoutManager extends LinearLayoutManager, so this cast matches the manager set in
        // onCreateView.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // Puts the target at the top of the list. The blink waits for the next layout pass,
        // because the target view is not attached until then.
        layoutManager.scrollToPositionWithOffset(targetPosition, 0)
        recyclerView.apply {
            viewTreeObserver.addOnGlobalLayoutListener(ScrollToTitleLayoutListener(viewTreeObserver, this, layoutManager))
        }
    }

    private fun startBlink(targetView: View) {
        stopBlink()
        // Requires the card background to be a GradientDrawable, because its "color" property is
        // what the animator changes.
        val drawable = targetView.background as GradientDrawable
        blinkAnimator = ObjectAnimator.ofInt(drawable, "color", blinkColor, defaultBgColor)
        blinkAnimator?.apply {
            // With a 100ms delay, an 800ms duration and one RESTART repeat, the card fades from
            // the blink colour back to the default twice, which takes about 1.7s in total.
            duration = 800
            repeatCount = 1
            startDelay = 100
            interpolator = AccelerateDecelerateInterpolator()
            setEvaluator(ArgbEvaluator())
            repeatMode = ValueAnimator.RESTART
            addListener(BlinkAnimatorListener(blinkAnimator!!, targetView))
            start()
        }
    }

    private fun stopBlink() {
        // The animator is cleared only if it was started. Cancelling it runs
        // BlinkAnimatorListener, which resets the card colour.
        if (blinkAnimator?.isStarted == true) {
            blinkAnimator?.cancel()
            blinkAnimator = null
        }
    }

    private fun addTitleData(data: NorraRiaCenterTitleData) {
        // The first row counts owned titles (type 0). An empty section gets a LiveCenterHeader
        // placeholder instead of cards.
        titles.add(LiveTitleCountItem(0, data.list?.size ?: 0))
        if (data.list.isNullOrEmpty()) {
            titles.add(LiveCenterHeader())
        } else {
            // Every owned title copies the response-wide showRenew flag.
            data.list.forEach { item ->
                item.showRenew = data.showRenew
            }
            titles.addAll(data.list)
        }
        // Example: 2 owned titles and an empty "more" section give [Count(0,2), t1, t2,
        // Count(1,0), Header], which is five rows.
        titles.add(LiveTitleCountItem(1, data.more?.size ?: 0))
        if (data.more.isNullOrEmpty()) {
            titles.add(LiveCenterHeader())
        } else {
            titles.addAll(data.more)
        }
    }

    fun reportClick(eventId: String, titleId: String) {
        val reportParams = ReporterMap()
        if (!TextUtils.isEmpty(titleId)) {
            reportParams.addParams("title_id", titleId)
        }
        EventReporter.report(LiveClickEventTask.Builder().setImmediately(true).setEventId(eventId).setParams(reportParams).build())

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class TitleItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Sets the offsets directly, so the values from the super call are replaced.
            outRect.set(space, 2 * space, space, 0)
        }
    }

    inner class BlinkAnimatorListener(private val animator: ValueAnimator, private val view: View) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
        }

        /**
         * A normal end already leaves the card at defaultBgColor, so only a cancel needs to reset
         * the colour and detach this listener.
         */
        override fun onAnimationCancel(animation: Animator?) {
            animator.removeListener(this)
            (view.background as GradientDrawable).setColor(defaultBgColor)
        }

        override fun onAnimationStart(animation: Animator?) {
        }

    }

    inner class ScrollToTitleLayoutListener(private val observer: ViewTreeObserver, private val targetView: View, private val manager: LinearLayoutManager) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            LiveLog.logDebug(TAG) { "onGlobalLayout isAlive:${observer.isAlive}" }
            // The listener removes itself so that it runs for only one layout pass.
            if (observer.isAlive) {
                observer.removeGlobalOnLayoutListener(this)
            }

            val first = manager.findFirstVisibleItemPosition()
            // getChildAt indexes attached children, not adapter positions, so targetPosition is
            // offset by the value from manager.findFirstVisibleItemPosition().
            val view = recyclerView.getChildAt(targetPosition - first)
            // The child at that index is the card scrolled to the top by scrollToTitle.
            startBlink(view)
        }
    }

    inner class TitleListCallback : ApiCallback<NorraRiaCenterTitleData>() {
        override fun onDataSuccess(data: NorraRiaCenterTitleData?) {
            LiveLog.logInfo(TAG) { "loadUserTitles() complete, data is null:${data == null}" }
            // Refresh and loading indicators are stopped before the null check, so a null body
            // leaves the current list unchanged without a spinner.
            setRefreshCompleted()
            hideLoading()
            if (data == null) {
                return
            }

            // The list is emptied before it is rebuilt, so a refresh replaces the earlier rows
            // rather than appending to them.
            titles.clear()
            (activity as? LiveTitleActivityV2)?.setShowRenewLog(data.showRenewLog())
            // Both sections empty shows the empty state without adding any rows or layout
            // listener.
            if (data.list.isNullOrEmpty() && data.more.isNullOrEmpty()) {
                showEmpty()
            } else {
                addTitleData(data)
                adapter.setItems(titles)
                recyclerView.apply {
                    // Waits for the layout of the new rows so that findRequestedTitle can resolve
                    // positions and child views.
                    viewTreeObserver.addOnGlobalLayoutListener(TitleListLayoutListener(viewTreeObserver, recyclerView))
                }
            }
        }

        override fun onError(t: Throwable) {
            setRefreshCompleted()
            // With nothing on screen the loading view stays visible; otherwise the existing list
            // stays and the loader is hidden.
            if (titles.isEmpty()) {
                showLoading()
            } else {
                hideLoading()
            }
            LiveLog.logError(TAG, t) { "loadUserTitles() error" }
        }

        override fun isCancel(): Boolean {
            return activityDie()
        }

        /**
         * Runs once after the rebuilt list is laid out and then hands off to findRequestedTitle.
         */
        inner class TitleListLayoutListener(private val observer: ViewTreeObserver, private val targetView: View) : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                LiveLog.logDebug(TAG) { "onGlobalLayout isAlive:${observer.isAlive}" }
                if (observer.isAlive) {
                    observer.removeGlobalOnLayoutListener(this)
                }

                (targetView as RecyclerView).apply {
                    findRequestedTitle()
                }
            }
        }
    }

    inner class EraseRedAlarmCallback : ApiCallback<List<RedAlarm>>() {
        /**
         * Clearing the red alarm has no effect on the UI, so both outcomes are only logged.
         */
        override fun onDataSuccess(data: List<RedAlarm>?) {
            LiveLog.logDebug(TAG) { "eraseRedAlarmOnServer -> onDataSuccess, data:$data" }
        }

        override fun onError(t: Throwable?) {
            if (t == null) {
                LiveLog.logError(TAG) { "eraseRedAlarmOnServer -> onError" }
            } else {
                LiveLog.logError(TAG, t) { "eraseRedAlarmOnServer -> onError" }
            }
        }
    }

    companion object {
        private const val TAG = "LiveTitleFragmentV2"
        private const val EXTRA_TITLE_ID = "title_id"

        /**
         * The title id is stored in the arguments under EXTRA_TITLE_ID, and findRequestedTitle
         * reads it once after the first successful load.
         */
        fun newInstance2(titleId: String): LiveTitleFragment {
            LiveLog.logInfo(TAG) { "newInstance(), titleId:$titleId" }

            val fragment = LiveTitleFragment()
            val args = Bundle()
            args.putString(EXTRA_TITLE_ID, titleId)
            fragment.arguments = args
            return fragment
        }
    }
}
