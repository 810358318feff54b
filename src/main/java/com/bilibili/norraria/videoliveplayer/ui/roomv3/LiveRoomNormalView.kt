/*
 * Builds the normal live-room screen. It sizes the player area for each screen mode, shows the
 * room title and the privilege-bubble state, and shows follow and unfollow prompts. The
 * constructor binds views, registers four child views in viewMap and as lifecycle observers,
 * applies the vertical-thumb layout, and then subscribes to view-model LiveData. After that, each
 * observer callback drives the work: screen-mode changes resize the player and adjust the window
 * and dialogs, and title, follow and bubble changes update views and post player events. Clicks on
 * the magic and more buttons are forwarded to the registered LiveRoomNPlayerView.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3

import android.annotation.TargetApi
import android.arch.lifecycle.LifecycleOwner
import android.content.DialogInterface
import android.os.Build
import android.support.v7.app.AlertDialog
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.player.AspectRatioUtils
import app.player.BarUtils
import app.player.DeviceCompat2
import app.player.LiveLog
import app.player.ResourceIds6.id
import app.player.ResourceIds6.string
import app.player.StatusBarUtils

import com.bilibili.base.BiliContext
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaAnchorInfo
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomEssentialInfo
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.widgets.LiveFollowTipsPopupWindow
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postKeyValue
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.bindViewFromFactory
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.animation.LiveRoomAnimationView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.propstream.LiveNormalPropStreamView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomNPlayerView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.LiveRoomTabPageView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.user.reportFollowBubbleVanish
import com.bilibili.norraria.videoliveplayer.ui.roomv3.user.reportMyFollowToastShow
import com.bilibili.norraria.videoliveplayer.ui.roomv3.voice.LiveRoomVoiceView
import com.bilibili.norraria.videoliveplayer.ui.widget.LotteryAwardView
import com.bilibili.norraria.videoliveplayer.utils.romadpter.LiveDisplayCutout

import tv.danmaku.android.log.BLog

class LiveRoomNormalView(activity: LiveRoomActivityV3) : LiveRoomRootView(activity), View.OnClickListener {
    override val logTag: String
        get() = "LiveRoomNormalView"

    private val mPlayerArea: ViewGroup by bindViewFromFactory(this, id.player_area)
    private val mVideoContainer: ViewGroup by bindViewFromFactory(this, id.player_container)
    private val mRightContainer: ViewGroup by bindViewFromFactory(this, id.live_right_layout)
    private val mMagicBtn: ImageView by bindViewFromFactory(this, id.btn_magic)
    private val mTopTitle: TextView by bindViewFromFactory(this, id.top_title)
    private val mRecommendTitle: TextView by bindViewFromFactory(this, id.recommend_title)
    private val mLiveMenuMoreIv: View by bindViewFromFactory(this, id.live_menu_more)
    private val mTopTipTitle: TextView by bindViewFromFactory(this, id.tips_title)
    private val mContentArea: ViewGroup by bindViewFromFactory(this, id.content_area)
    private val lotteryAwardView: LotteryAwardView by bindViewFromFactory(this, id.lottery_award_view)

    /**
     * Computed once, on first access, from the real screen size. It serves as the player height in
     * VERTICAL_THUMB mode and as the animation view's offset. NONE skips locking, so it should
     * only be read on the main thread.
     */
    private val mThumbPlayerHeight: Int by lazy(LazyThreadSafetyMode.NONE) {
        StatusBarUtils.getRealScreenSize(activity).let {
            AspectRatioUtils.computeScaledSize(it.x, it.y)
        }
    }
    private val mDisplayMetrics: DisplayMetrics by lazy(LazyThreadSafetyMode.NONE) {
        DisplayMetrics().also {
            activity.windowManager.defaultDisplay.getMetrics(it)
        }
    }
    /**
     * Read during construction, so this width stays fixed after that and is not refreshed on
     * rotation. resizeArea uses it as the LANDSCAPE height and the VERTICAL_FULLSCREEN width.
     */
    private val screenWidth: Int = mDisplayMetrics.widthPixels

    /**
     * Created only by onViewReady when the room opens in landscape; it stays null otherwise, and
     * updateDialogLayout then does nothing.
     */
    private var confirmDialog: AlertDialog? = null
    private var widgetDialog: LiveFollowTipsPopupWindow? = null
    /**
     * Cached on first use from mVideoContainer and reused as the popup anchor.
     */
    private var followButton: View? = null
    // set once a screen mode change has been applied
    private var screenModeApplied = false

    /**
     * Kotlin runs property initializers and init blocks in declaration order. screenWidth and
     * mDisplayMetrics are therefore set before resizeArea runs here, while dialogListener,
     * declared below, is still unset during this block.
     */
    init {
        initSubViews()

        // register the child views and bind them to the activity lifecycle
        val playerView = LiveRoomNPlayerView(activity)
        viewMap[LiveRoomNPlayerView::class.java] = playerView
        this.activity.lifecycle.addObserver(playerView)
        val tabPageView = LiveRoomTabPageView(activity)
        viewMap[LiveRoomTabPageView::class.java] = tabPageView
        this.activity.lifecycle.addObserver(tabPageView)
        val propStreamView = LiveNormalPropStreamView(activity)
        viewMap[LiveNormalPropStreamView::class.java] = propStreamView
        this.activity.lifecycle.addObserver(propStreamView)
        val voiceView = LiveRoomVoiceView(activity)
        viewMap[LiveRoomVoiceView::class.java] = voiceView
        this.activity.lifecycle.addObserver(voiceView)

        // Despite the name, this does the initial view setup. It must run after the viewMap
        // registrations and before observeLiveData, so the thumb layout is in place before any
        // screen-mode value arrives.
        shouldRemoveViewsOnDestroy()

        observeLiveData()
    }

    private fun shouldRemoveViewsOnDestroy() {
        logi { "initView" }
        // screenModeApplied is still false here, so the pre-Lollipop top-margin branch in
        // resizeArea is skipped for this initial sizing.
        resizeArea(PlayerScreenMode.VERTICAL_THUMB)
        mTopTipTitle.visibility = View.GONE
        mMagicBtn.setOnClickListener(this)
        mLiveMenuMoreIv.setOnClickListener(this)
        // Both the back button and the close button go through the activity's back handling
        // instead of finishing it directly.
        activity.findViewById<View>(id.live_back_btn).setOnClickListener {
            activity.onBackPressed()
        }
        activity.findViewById<View>(id.iv_close).setOnClickListener {
            activity.onBackPressed()
        }

        //Analyze: 是否有开启特权弹幕
        mMagicBtn.apply {
            // The button shows level 1 if either flag is true; a null value counts as false.
            if (rootViewModel.roomData.couldPrivilegeBubbleBeOpen.value == true || rootViewModel.roomData.hasUnlockedPrivilegeBubble.value == true) {
                setImageLevel(1)
            } else {
                setImageLevel(0)
            }
        }

        //update offset of animation view
        (viewMap[LiveRoomAnimationView::class.java] as? LiveRoomAnimationView
                ?: throw IllegalStateException("${LiveRoomAnimationView::class.java.name} was not injected !")).apply {
            setOffset(mThumbPlayerHeight)
        }
    }

    /**
     * Matches the view by identity. Clicks from any other view are ignored.
     */
    override fun onClick(v: View) {
        if (v == mMagicBtn) {
            dispatchPlayerClick(mMagicBtn)
        } else if (v == mLiveMenuMoreIv) {
            dispatchPlayerTap(mLiveMenuMoreIv)
        }

    }

    /**
     * Throws IllegalStateException if init did not register the player view.
     */
    private fun dispatchPlayerClick(view: View) {
        val playerView = viewMap[LiveRoomNPlayerView::class.java] as? LiveRoomNPlayerView
                ?: throw IllegalStateException("${LiveRoomNPlayerView::class.java.name} was not injected !")
        playerView.onMagicBtnClicked2(view)
    }

    private fun dispatchPlayerTap(view: View) {
        val playerView = viewMap[LiveRoomNPlayerView::class.java] as? LiveRoomNPlayerView
                ?: throw IllegalStateException("${LiveRoomNPlayerView::class.java.name} was not injected !")
        playerView.showOptionMenu2(view)
    }

    private fun observeLiveData() {
        // The title text is shown through openUri. Null values are skipped.
        basicViewModel.roomTitle.observe(activity, "LiveRoomNormalView") { title ->
            if (title != null) {
                logi { "title changed: $title" }
                openUri(title)
            }
        }

        playerViewModel.controllerShow.observe(activity, "LiveRoomNormalView") { show ->
            if (show != null) {
                updateBubbleShown(show)
            }
        }
        // The popup is dismissed after the layout change, so it never stays anchored to a button
        // from the previous layout.
        playerViewModel.roomData.screenMode.observe(activity, "LiveRoomNormalView") { mode ->
            if (mode != null) {
                logi { "screenMode changed: $mode" }
                onScreenModeChanged(mode)
                hideWidgetDialog()
            }
        }
        rootViewModel.roomData.hideDialog.observe(activity, "LiveRoomNormalView") { hide ->
            if (hide != null && hide) {
                hideWidgetDialog()
            }
        }
        // Any non-null change in follow state closes the popup. If it was showing, code 3 is
        // reported first.
        playerViewModel.roomData.isFollowed.observe(activity, "LiveRoomNormalView") { isFollowing ->
            if (isFollowing != null) {
                if (widgetDialog?.isShowing == true) {
                    userViewModel.reportFollowBubbleVanish(3)
                }
                hideWidgetDialog()
            }
        }
        rootViewModel.roomData.hasUnlockedPrivilegeBubble.observe(activity, "LiveRoomNormalView") { unlocked ->
            if (unlocked != null) {
                // Each flag observer ORs its new value with the other flag's current value, so the
                // bubble counts as on if either flag is true.
                updateBubbleVisibility(unlocked || rootViewModel.roomData.couldPrivilegeBubbleBeOpen.value == true)
            }
        }
        rootViewModel.roomData.couldPrivilegeBubbleBeOpen.observe(activity, "LiveRoomNormalView") { lock ->
            if (lock != null) {
                updateBubbleVisibility(lock || rootViewModel.roomData.hasUnlockedPrivilegeBubble.value == true)
            }
        }
        // Applies the current combined state right away, without waiting for either observer to
        // fire.
        updateBubbleVisibility(rootViewModel.roomData.couldPrivilegeBubbleBeOpen.value == true || rootViewModel.roomData.hasUnlockedPrivilegeBubble.value == true)
        playerViewModel.roomData.roomTitleId.observe(activity, "LiveRoomNormalView") { id ->
            if (id != null) {
                // Does nothing until anchor info is loaded. An id other than 1 or 2 shows an empty
                // title. For example, id 2 formats live_round_room_title with the anchor's uName.
                playerViewModel.roomData.anchorInfo.value?.let { anchorInfo ->
                    var url = ""
                    if (id == 1) {
                        url = playerViewModel.roomData.roomInitInfo.value?.title.toString()
                    } else if (id == 2) {
                        BiliContext.application()?.let { context ->
                            url = context.getString(string.live_round_room_title, anchorInfo.baseInfo?.uName) ?: ""
                        }
                    }
                    openUri(url)
                }
            }
        }
        // The popup is shown only in landscape. return@observe leaves the callback in other modes.
        // return@let skips a second popup while one is open, and also skips the reset to null
        // below.
        userViewModel.getFollowTipBubble().observe(activity, "LiveRoomNormalView") {
            it?.let {
                if (!LiveEventReporter.isLandscape(getScreenMode(this@LiveRoomNormalView))) {
                    return@observe
                }
                if (widgetDialog?.isShowing == true) {
                    return@let
                }
                // A new popup is built on each request, with dialogListener as its callbacks.
                widgetDialog = LiveFollowTipsPopupWindow(BiliContext.application(), PlayerScreenMode.LANDSCAPE)
                widgetDialog?.apply {
                    setListener(dialogListener)
                }
                if (followButton == null) {
                    followButton = mVideoContainer.findViewById(id.follow_button)
                }
                // Posts false for the media-controller event before showing the popup anchored on
                // the follow button.
                playerViewModel.playerEvents.value = MessageArgsEvent("LivePlayerEventLiveShowMediaController", false)
                widgetDialog?.show(followButton)
                //update state to idle
                userViewModel.getFollowTipBubble().value = null
            }
        }
    }

    /**
     * level 1 goes with show, and the gift toggle event gets the inverse. For example, show=true
     * sets level 1 and posts false.
     */
    private fun updateBubbleVisibility(show: Boolean) {
        //更改相应的功能显示
        when {
            show -> mMagicBtn.setImageLevel(1)
            !show -> mMagicBtn.setImageLevel(0)
        }
        playerViewModel.playerEvents.value = MessageArgsEvent("LivePlayerEventToggleGiftVisibility", !show)
    }

    /**
     * Each callback passes a different code to reportFollowBubbleVanish: 1 on dismiss and 2 on
     * click. The isFollowed observer passes 3.
     */
    private val dialogListener = object : LiveFollowTipsPopupWindow.TipsListener {
        override fun onShown() {
            userViewModel.reportMyFollowToastShow()
        }

        override fun onClicked() {
            userViewModel.reportFollowBubbleVanish(2)
        }

        override fun onDismissed() {
            userViewModel.reportFollowBubbleVanish(1)
        }
    }

    /**
     * Despite its name, this shows the given text as the top title, replacing the recommend title.
     * It also posts the text to the player under the room-title key.
     */
    private fun openUri(uri: String) {
        mRecommendTitle.visibility = View.GONE
        mTopTitle.visibility = View.VISIBLE
        mTopTitle.text = uri
        postKeyValue(playerViewModel, "bundle_key_player_params_live_room_title", uri)
    }

    private fun onScreenModeChanged(mode: PlayerScreenMode) {
        val window = activity.window
        val hasDisplayCutout = LiveDisplayCutout.hasDisplayCutout(window)
        // On devices with a display cutout, the status bar is black in the thumb mode and
        // transparent in every other mode.
        if (LiveEventReporter.isVerticalThumb(mode)) {
            if (hasDisplayCutout) {
                activity.tintStatusBar2(android.R.color.black)
            }
        } else {
            if (hasDisplayCutout) {
                activity.tintStatusBar2(android.R.color.transparent)
            }
        }
        // Set before resizeArea, so from the first real mode change onward, resizeArea may adjust
        // the top margin on pre-Lollipop devices.
        screenModeApplied = true
        resizeArea(mode)
        if (LiveEventReporter.isLandscape(mode)) {
            if (hasDisplayCutout) {
                BarUtils.setupLandscapeWindow(activity.window)
            }
            mContentArea.visibility = View.GONE
            // The width is changed on the existing layout params object in place.
            mVideoContainer.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            var hasFull = false
            if (DeviceCompat2.hasFullScreenRom() || DeviceCompat2.hasFullScreenDisplay()) {
                hasFull = true
            }
            // This reduces to: no cutout, or a full-screen ROM or display. Only a cutout device
            // without either of those keeps its current window setup.
            if (!hasDisplayCutout || (hasFull && hasDisplayCutout)) {
                BarUtils.setupPortraitWindow(activity.window)
                hideStatusBar()
            }

            mContentArea.visibility = View.VISIBLE
        }
        lotteryAwardView.applyScreenMode(mode)
        // Re-sizes the confirm dialog, if one exists, for the new mode.
        updateDialogLayout(mode)
    }

    @TargetApi(Build.VERSION_CODES.P)
    private fun hideStatusBar() {
        // Below API 28 this does nothing. It also does nothing if the status bar view is not
        // found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            activity.findViewById<View>(id.bili_status_bar_view)?.visibility = View.GONE
        }
    }

    override fun onViewReady() {
        super.onViewReady()
        // The mode is checked only once, when the view becomes ready. The unfollow confirmation is
        // built and shown only if the room is already in landscape.
        val mode = getScreenMode(this)
        if (LiveEventReporter.isLandscape(mode)) {
            confirmDialog = AlertDialog.Builder(activity)
                    .setTitle(string.live_unfollow)
                    .setMessage(string.live_unfollow_prompt_tips)
                    .setNegativeButton(string.live_room_think_more, DismissOnClickListener)
                    .setPositiveButton(string.live_dialog_positive, DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        // The dialog is dismissed first, then the unfollow request is sent.
                        userViewModel.requestUnFollowUp()
                    }).setCancelable(true)
                    .create()
            confirmDialog?.show()
            updateDialogLayout(getScreenMode(this))
        }
    }

    /**
     * One stateless listener shared by the negative button; it only closes the dialog.
     */
    private object DismissOnClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Widths come from the current resources metrics, not the cached screenWidth field, so they
     * follow rotation. Multiplying before dividing keeps integer precision: a 2340 px width gives
     * 2340*4/7 = 1337 in landscape, and 1080 gives 1080*6/7 = 925 otherwise.
     */
    private fun updateDialogLayout(mode: PlayerScreenMode) {
        confirmDialog?.let { dialog ->
            val window = dialog.window
            val params: WindowManager.LayoutParams = dialog.window.attributes
            val metrics = activity.resources.displayMetrics
            val screenWidth = metrics.widthPixels
            if (LiveEventReporter.isLandscape(mode)) {
                params.width = screenWidth * 4 / 7
            } else {
                params.width = screenWidth * 6 / 7
            }
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            // The edited attributes are written back and a layout is requested so the new size
            // takes effect on a dialog that is already showing.
            window.attributes = params
            window.decorView.requestLayout()
        }
    }

    private fun updateBubbleShown(show: Boolean) {
        // In thumb mode, a hidden controller makes the right container INVISIBLE, so it keeps its
        // space. In every other mode it is GONE whatever the controller state.
        if (LiveEventReporter.isVerticalThumb(getScreenMode(this))) {
            mRightContainer.visibility = if (show) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        } else {
            mRightContainer.visibility = View.GONE
        }
    }

    /**
     * VERTICAL_THUMB gives MATCH_PARENT × thumb height, LANDSCAPE gives MATCH_PARENT ×
     * screenWidth, and VERTICAL_FULLSCREEN gives screenWidth × MATCH_PARENT. Any other mode falls
     * back to the thumb size set above the when.
     */
    private fun resizeArea(mode: PlayerScreenMode) {
        var width = ViewGroup.LayoutParams.MATCH_PARENT
        var height = mThumbPlayerHeight
        when (mode) {
            PlayerScreenMode.VERTICAL_THUMB -> {
                height = mThumbPlayerHeight
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            PlayerScreenMode.LANDSCAPE -> {
                height = screenWidth
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            PlayerScreenMode.VERTICAL_FULLSCREEN -> {
                width = screenWidth
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            else -> {

            }
        }
        logi { "resizeAreaSize: width = $width, height = $height" }
        (mPlayerArea.layoutParams as LinearLayout.LayoutParams).apply {
            this.width = width
            this.height = height
            // Only on pre-Lollipop devices and only after a mode change has been applied. Thumb
            // mode pushes the player below the status bar, and the topMargin == 0 check stops the
            // offset from being added twice. Other modes reset the margin to 0.
            if (screenModeApplied && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (LiveEventReporter.isVerticalThumb(mode)) {
                    val statusHeight = StatusBarUtils.getStatusBarHeight(activity)
                    if (topMargin == 0) {
                        topMargin = statusHeight
                    }
                } else {
                    topMargin = 0
                }
            }
            // The edited params are assigned back and a layout is requested so the new size is
            // measured.
            mPlayerArea.layoutParams = this
            mPlayerArea.requestLayout()
        }
    }

    private fun hideWidgetDialog() {
        // The popup reference is kept after dismissal; a later follow-tip request builds a new
        // popup anyway.
        widgetDialog?.dismiss()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Closes any open popup when the activity is destroyed, after the base class has done its
        // own cleanup.
        hideWidgetDialog()
    }

    // debug builds log at debug level, otherwise at info level when that level is enabled
    private inline fun logi(message: () -> String) {
        // When forced logging is on, messages go out at debug level. Otherwise they go out at info
        // level, and only when LiveLog reports both level 4 and level 3 enabled. Being inline, the
        // message lambda is evaluated only when one of these branches logs.
        if (LiveLog.isForceLog()) {
            BLog.d(logTag, readLogMessage(message) ?: "")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            BLog.i(logTag, readLogMessage(message) ?: "")
        }
    }

    private inline fun readLogMessage(message: () -> String): String? {
        // An exception thrown while building the message is logged as an error and null is
        // returned, so the caller logs an empty string instead of crashing.
        return try {
            message()
        } catch (e: Exception) {
            BLog.e("LiveLog", "getLogMessage", e)
            null
        }
    }
}
