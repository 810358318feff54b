/*
 * Builds the vertical live room root view. Its constructor registers a connectivity receiver and
 * creates five child views, each stored in viewMap and added as an activity lifecycle observer. It
 * then wires LiveData from the score card, room, player and user view models to three views: a
 * network status label, an integral progress bubble and a user card entrance. The label is
 * recomputed from NetworkMonitor on room init, when free-data status turns false, and on every
 * connectivity broadcast. The entrance appears while shouldShowMyUserCardEntrance is true and is
 * rebound as user info arrives. The receiver is kept in a field and unregistered from either
 * onDestroy overload.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3


import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomRootView
import android.arch.lifecycle.LifecycleOwner
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.player.NetworkMonitor
import app.player.FreeDataUtils
import app.player.LiveLog
import app.player.R
import app.player.TeenagerModeManager
import app.player.ToastHelper
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.userinfo.BiliLiveRoomUserInfo
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.UrlRequest
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.checkLogin
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.bindViewFromFactory
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.propstream.LiveVerticalPropStreamView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid.LiveRoomHybridViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operation.LiveVerticalRoomLPLInputBannerView
import com.bilibili.bililive.videoliveplayer.ui.roomv3.player.LiveRoomVPlayerView
import com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.interaction.view.LiveVerticalInteractionView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.voice.LiveRoomVoiceView
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveIntegralAnimationView
import com.bilibili.norraria.videoliveplayer.ui.widget.LiveMyUserCardEntrance
import com.bilibili.lib.image.ImageLoader

class LiveRoomVerticalView : LiveRoomRootView {

    /**
     * initSubViews runs first, then the receiver is registered, so the label can react to
     * connectivity changes from construction onward.
     */
    constructor(activity: LiveRoomActivityV3) : super(activity) {
        initSubViews()
        openNotificationSettings()

        // Each child view is keyed by its own class in viewMap and observes the activity
        // lifecycle, so it gets the same lifecycle callbacks as the activity.
        LiveRoomVPlayerView(activity).also {
            viewMap[LiveRoomVPlayerView::class.java] = it
            activity.lifecycle.addObserver(it)
        }

        LiveVerticalInteractionView(activity).also {
            viewMap[LiveVerticalInteractionView::class.java] = it
            activity.lifecycle.addObserver(it)
        }

        LiveVerticalPropStreamView(activity).also {
            viewMap[LiveVerticalPropStreamView::class.java] = it
            activity.lifecycle.addObserver(it)
        }

        LiveVerticalRoomLPLInputBannerView(activity).also {
            viewMap[LiveVerticalRoomLPLInputBannerView::class.java] = it
            activity.lifecycle.addObserver(it)
        }
        LiveRoomVoiceView(activity).also {
            viewMap[LiveRoomVoiceView::class.java] = it
            activity.lifecycle.addObserver(it)
        }

        // Null emissions are ignored. True shows the bubble; false sets it GONE, which also makes
        // setIntegralProgress drop later progress updates.
        scoreCardViewModel.showScoreCard.observe(activity, "LiveRoomVerticalView", {
            it?.let {
                updateBubbleVisibility(it)
            }
        })
        // The pair's first value is passed as currentFans and its second as shareFans.
        scoreCardViewModel.updateScoreCard.observe(activity, "LiveRoomVerticalView", {
            it?.let {
                setIntegralProgress(it.first, it.second)
            }
        })
        integralAnimationView.setOnClickListener {
            LiveLog.logDebug(logTag) { "integralAnimationView click" }
        }
        // Closing only asks the view model to stop the animation; any visibility change comes back
        // through showScoreCard.
        integralAnimationView.onCloseClickListener = object : LiveIntegralAnimationView.OnCloseClickListener {
            override fun onClose() = scoreCardViewModel.stopScoreCardAnimation()
        }

        // The room init value itself is unused; the emission only triggers a label refresh.
        rootViewModel.roomData.roomInitInfo.observe(activity, "LiveRoomVerticalView") {
            mNetworkStatusTv.text = getCurrentNetworkStatus()
        }

        // True forces live_free_data. False recomputes from the current network, which can still
        // produce live_free_data through the FreeDataUtils check. Null is ignored.
        playerViewModel.freeDataStatus.observe(activity, "LiveRoomVerticalView") {
            it?.let {
                if (it) {
                    mNetworkStatusTv.text = activity.getString(R.string.live_free_data)
                } else {
                    mNetworkStatusTv.text = getCurrentNetworkStatus()
                }
            }
        }
        // Setup binds at once with null user info if the flag is already true; the observers then
        // rebind when real user info or a later flag value arrives.
        setupMyUserCardEntrance()
        observerUserCardEntrance()
    }

    override val logTag: String
        get() = "LiveRoomVerticalView"

    private fun setupMyUserCardEntrance() {
        // Only an explicit true shows the entrance; null or false leaves it as the layout defines
        // it.
        if (userViewModel.shouldShowMyUserCardEntrance.value == true) {
            LiveLog.logInfo(logTag) { "setupMyUserCardEntrance(), config is open" }
            bindUserCardEntrance(null)
        }
        LiveLog.logDebug(logTag) { "setupMyUserCardEntrance()" }
    }

    private fun observerUserCardEntrance() {
        // True binds with whatever user info is cached, which may be null. False does not hide an
        // entrance that is already visible.
        userViewModel.shouldShowMyUserCardEntrance.observe(activity, "LiveRoomVerticalView") {
            it?.let {
                if (it) {
                    LiveLog.logDebug(logTag) { "observerUserCardEntrance.1" }
                    bindUserCardEntrance(rootViewModel.roomData.userInfo.value)
                }
            }
        }

        // Each user info emission rebinds only while the flag is true, so the avatar follows the
        // latest info.
        rootViewModel.roomData.userInfo.observe(activity, "LiveRoomVerticalView") {
            if (userViewModel.shouldShowMyUserCardEntrance.value == true) {
                LiveLog.logDebug(logTag) { "observerUserCardEntrance.2" }
                bindUserCardEntrance(it)
            }
        }

        // The badge shows only when both the badge flag and the entrance flag are true; any other
        // combination, including null, hides it.
        userViewModel.myUserCardBadgeUpdated.observe(activity, "LiveRoomVerticalView") {
            if (it == true && userViewModel.shouldShowMyUserCardEntrance.value == true) {
                mUserCardEntrance.showBadge()
            } else {
                mUserCardEntrance.hideBadge()
            }
            LiveLog.logInfo(logTag) { "myUserCardBadgeUpdated(), value:$it" }
        }
    }

    /**
     * Makes the entrance visible and loads the avatar, which is null when data or its info is
     * null. Each bind replaces the click listener, so repeated binds leave exactly one listener.
     */
    private fun bindUserCardEntrance(data: BiliLiveRoomUserInfo?) {

        mUserCardEntrance.visibility = View.VISIBLE
        val avatar = data?.info?.avatar
        mUserCardEntrance.loadAvatar(avatar)
        mUserCardEntrance.setOnClickListener {
            // The teenager-mode check comes first and returns early, so a blocked click neither
            // clears the badge nor reports the event.
            if (TeenagerModeManager.getInstance().isPageLimited("live")) {
                ToastHelper.showShort(activity, R.string.live_teenagers_mode_limit_tips)
                LiveLog.logInfo(logTag) { "mUserCardEntrance click but live_teenagers_mode_limit" }
                return@setOnClickListener
            }
            // newH5UserCard chooses the path: true dispatches the hybrid page request, false calls
            // checkLogin(true).
            if (rootViewModel.roomData.newH5UserCard.value) {
                val request = UrlRequest("https://live.example/p/html/live-app-pip/index.html?is_live_half_webview=1&hybrid_rotate_d=1&hybrid_biz=pip&hybrid_half_ui=1,3,100p,190,0,0,30;2,2,375,100p,1,0,30;3,3,100p,190,1,0,30;")
                val hybridViewModel = rootViewModel.viewModelMap[LiveRoomHybridViewModel::class.java]
                // Precondition: a LiveRoomHybridViewModel must be registered in viewModelMap,
                // otherwise this click throws IllegalStateException.
                if (hybridViewModel !is LiveRoomHybridViewModel) {
                    throw IllegalStateException(LiveRoomHybridViewModel::class.java.name + " was not injected !")
                }
                hybridViewModel.dispatchUriEvent.value = request
            } else {
                rootViewModel.checkLogin(true)
            }

            // Once the teenager check passes, both paths clear the badge flag, which hides the
            // badge through its observer, and report the click event.
            userViewModel.myUserCardBadgeUpdated.value = false
            LiveEventReporter.reportCommonEvent("room_myinfo_click")
        }
        LiveLog.logInfo(logTag) { "bindUserCardEntrance, avatar:$avatar,uid:${data?.info?.uid}, data is null:${data == null}" }
    }

    private fun setIntegralProgress(currentFans: Float, shareFans: Float) {
        // Progress is dropped only while the bubble is GONE; an INVISIBLE bubble still receives
        // updates.
        if (integralAnimationView.visibility != View.GONE) {
            integralAnimationView.updateProgress(currentFans, shareFans)
        }
    }

    private fun updateBubbleVisibility(shouldShow: Boolean) {
        integralAnimationView.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    fun onGifUrl(gifUrl: String) {
        ImageLoader.getInstance().loadImageWithPlaceholder(gifUrl, mSendGiftBtn, 0)
    }

    // receiver that refreshes the network status text on connectivity changes
    private fun showFollowTipDialog() = object : BroadcastReceiver() {

        // Every CONNECTIVITY_ACTION broadcast recomputes the label; the intent's contents are not
        // read.
        override fun onReceive(context: Context?, intent: Intent?) {
            mNetworkStatusTv.text = getCurrentNetworkStatus()
            LiveLog.logDebug(logTag) { "on onReceive network change " }
        }
    }

    private fun getCurrentNetworkStatus(): String {
        // Type 2 with free data active and a last result code of 0 gives live_free_data, and type
        // 2 otherwise gives live_net_fourth. Type 1 gives live_net_wifi, and any other value,
        // including 0, gives live_net_unknown.
        val resId = when (NetworkMonitor.getInstance().networkType) {
            2 -> {
                if (FreeDataUtils.isFreeDataNetworkActive(activity) && FreeDataUtils.getLastResultCode() == 0) { // 此逻辑可支持运营商免流
                    R.string.live_free_data
                } else {
                    R.string.live_net_fourth
                }
            }
            1 -> R.string.live_net_wifi
            else -> R.string.live_net_unknown
        }
        val currentNetworkStatusString = activity.getString(resId)
        LiveLog.logDebug(logTag) { "getCurrentNetworkStatus $currentNetworkStatusString " }
        return currentNetworkStatusString
    }

    /**
     * Set by openNotificationSettings and cleared by createHybridCallback; the null check on it
     * keeps the receiver from being created twice.
     */
    private var networkStateReceiver: BroadcastReceiver? = null

    // registers the network state receiver once
    private fun openNotificationSettings() {
        if (networkStateReceiver == null) {
            networkStateReceiver = showFollowTipDialog()
            val intentFilter = IntentFilter()
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            try {
                // A registration exception is logged and not rethrown, so construction of the view
                // continues.
                activity.registerReceiver(networkStateReceiver, intentFilter)
                LiveLog.logDebug(logTag) { "activity registerReceiver  networkStateReceiver" }
            } catch (e: Exception) {
                LiveLog.logError(logTag) { e.message }
            }
        }
    }

    // unregisters the network state receiver
    private fun createHybridCallback() {
        // The field is nulled after unregistering, so a second call, such as from the other
        // onDestroy overload, skips the unregister. Any exception is logged with an empty string
        // as the fallback message.
        try {
            val receiver = networkStateReceiver
            if (receiver != null) {
                activity.unregisterReceiver(receiver)
                networkStateReceiver = null
            }
            LiveLog.logDebug(logTag) { "activity  unregisterReceiver networkStateReceiver" }
        } catch (e: Exception) {
            LiveLog.logError(logTag) { e.message ?: "" }
        }
    }

    override fun shouldAllowBack(): Boolean {
        return super.shouldAllowBack()
    }

    /**
     * Both destroy overloads call the same cleanup; whichever runs second finds the receiver field
     * null and does nothing.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        createHybridCallback()
    }

    override fun onDestroy() {
        super.onDestroy()
        createHybridCallback()
    }

    /**
     * The label is written by the room init, free-data and connectivity paths, so its text
     * reflects whichever of them ran last.
     */
    private val mNetworkStatusTv: TextView by bindViewFromFactory(R.id.live_network_status)

    private val integralAnimationView: LiveIntegralAnimationView by bindViewFromFactory(R.id.integral)

    private val mSendGiftBtn: ImageView by bindViewFromFactory(R.id.live_send_gift)

    private val mUserCardEntrance: LiveMyUserCardEntrance by bindViewFromFactory(R.id.myUserCardEntrance)

    companion object
}
