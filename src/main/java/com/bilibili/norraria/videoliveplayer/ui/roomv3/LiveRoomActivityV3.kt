/*
 * Hosts a live room screen: it reads launch parameters from the intent, may divert to a
 * teenager-mode intercept page, then builds a root view model whose roomState LiveData decides
 * which of three sibling views (room container, loading, error) is visible. On the prepare state
 * it may add a player fragment, posted to handler 0 and fed with a player item pre-built in
 * onCreate; on success it attaches a vertical or normal LiveRoomRootView as a lifecycle observer;
 * on error it removes the fragment and fills the error views from the throwable. It also works
 * with a process-wide float window and shared player bundle whose duration is compared with this
 * room id, claiming or closing them on create and on every post-resume. Account sign-in and
 * sign-out events and some activity results update isLogin and sibling view models, and onDestroy
 * undoes the session, visit id, monitor and account subscription set up in onCreate.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3


import com.bilibili.bililive.videoliveplayer.ui.roomv3.LiveRoomVerticalView
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.api.BiliApiException
import com.bilibili.api.BiliConfig
import com.bilibili.app.comm.hybrid.DefaultModResourceConfig
import com.bilibili.base.BiliContext
import com.bilibili.norraria.arch.setValueIfChanged
import com.bilibili.norraria.blps.core.business.AbTestSwitch
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams
import com.bilibili.norraria.common.apm.ApmMonitor
import com.bilibili.norraria.common.apm.createMonitor
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.BliLiveBannedInfo
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.LiveReporter
import com.bilibili.norraria.videoliveplayer.report.LiveVisitIdHelper
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.ui.bindActivityView
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.live.base.logE
import com.bilibili.norraria.videoliveplayer.ui.live.base.logd
import com.bilibili.norraria.videoliveplayer.ui.live.base.logi
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal.LivePlayerFragment
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.vertical.VerticalPlayerFragment
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.worker.NetworkStatePlayerAdapter
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.LiveRoomUpdateWalletEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomLoadErrorStateData
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomLoadPrepareStateData
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomLoadSuccessStateData
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomLoadingStateData
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomRootViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.ViewModelFactory
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.view.panel.base.BaseGiftPanel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.sp.LiveRoomSPPlayerViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.user.LiveRoomUserViewModel
import com.bilibili.norraria.videoliveplayer.utils.romadpter.LiveDisplayCutout
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.account.subscribe.AccountListener
import com.bilibili.lib.account.subscribe.Topic
import com.bilibili.lib.bilipay.BiliPay
import com.bilibili.lib.ui.BaseToolbarActivity
import com.bilibili.magicasakura.widgets.TintToolbar
import com.bilibili.okretro.ApiCallback
import app.player.AbsLivePlayerFragment
import app.player.AspectRatioUtils
import app.player.NetworkUtils5
import app.player.FreeDataUtils
import app.player.GuardResources
import app.player.HandlerFactory
import common.R as LibR
import app.player.LiveFirstFrameTracker
import app.player.LiveFloatWindow
import app.player.PlayerManager as LivePlayerShareBundleManager
import android.text.TextUtils as LiveStringUtils
import app.player.NetworkUtils4 as NetworkUtil
import app.player.PlayerItemUtil
import common.R
import app.player.RemoteConfig
import app.player.SessionTrackerManager
import app.player.StatusBarUtils
import app.player.TeenagerModeManager
import app.player.ThemeUtils
import app.player.TrackablePage
import app.player.PageTrackUtils
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.HttpException
import tv.danmaku.ijk.media.player.IjkMediaPlayerItem

/**
 * The page is reported under a fixed page name with no extra params, and logTag is the tag used by
 * the logi, logd and logE helpers throughout.
 */
class LiveRoomActivityV3 : BaseToolbarActivity(), TrackablePage, LogTagProvider {
    companion object {}
    override val logTag: String get() = "LiveRoomActivityV3"

    /**
     * These two views sit inside the error layout and are written only on the error path, which
     * runs after initRoomView has set the content view.
     */
    private val mErrorImg: ImageView by bindActivityView(R.id.error_image)
    private val mErrorTips: TextView by bindActivityView(R.id.error_tips)

    /**
     * Set by initRoomParam before anything else in onCreate reads it, including the teenager
     * check, roomIdString and onPostResume.
     */
    private lateinit var mRoomParam: LiveRoomParamV3
    private lateinit var mRootViewModel: LiveRoomRootViewModel
    private lateinit var mApmMonitor: ApmMonitor
    private lateinit var mRoomContainerView: FrameLayout
    private lateinit var mRoomLoadingView: View
    private lateinit var mRoomErrorView: View
    /**
     * Each stays null until showRoomContainerView inflates that orientation; once non-null it is
     * not inflated again, even if removeAllViews later detached it.
     */
    private var mRoomNormalView: View? = null
    private var mRoomVerticalView: View? = null
    /**
     * Holds the root view from the latest success state; while null, onBackPressed falls straight
     * through to the default back behaviour.
     */
    private var roomRootView: LiveRoomRootView? = null

    /**
     * The last fragment created by addPlayerFragment; removePlayerFragment removes only this one,
     * and does nothing while it is null.
     */
    private var playerFragment: AbsLivePlayerFragment? = null

    /**
     * When true, the next onResume clears it and asks RemoteConfig for an update, so each setting
     * triggers at most one check.
     */
    private var needRefreshOnResume = false
    /**
     * Built by createPlayerItem only when the new first-frame flow switch is on and the launch URL
     * passes its checks; while null, the fragment gets no media item.
     */
    private var playerItem: IjkMediaPlayerItem? = null

    // 是否已跳转到青少年模式拦截页
    private var redirectedToTeenager = false

    /**
     * A new intent is not applied to this instance; the room is reloaded from scratch through a
     * fresh onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        logi("onNewIntent")
        relaunchWithIntent(intent)
    }


    /**
     * A null intent is ignored and the current room stays open; otherwise this instance finishes
     * before the new one starts with the same intent.
     */
    private fun relaunchWithIntent(intent: Intent?) {
        intent?.let {
            finish()
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        logi { "onCreate : restore = ${savedInstanceState != null}, hashCode = ${hashCode()}" }
        // Ban save/restore Fragment.
        savedInstanceState?.putParcelable("android:support:fragments", null)
        // Runs after the fragment key was nulled, so the base class restores no old fragments; the
        // player fragment is only ever added by addPlayerFragment.
        super.onCreate(savedInstanceState)
        LiveFloatWindow.getInstance().resetReadyToShow()
        // Must run before the teenager check below, which reads mRoomParam.jumpFrom.
        initRoomParam()

        LiveFirstFrameTracker.startSession()

        // Under teenager mode every jumpFrom other than 24013 is diverted; the flag lets onDestroy
        // skip teardown of the monitor, session and subscription that this early return never set
        // up.
        if (TeenagerModeManager.getInstance().isTeenagerMode("live")) {
            if (mRoomParam.jumpFrom != 24013) {
                TeenagerModeManager.getInstance().redirectToInterceptPage(this)
                redirectedToTeenager = true
                finish()
                logi("Redirect LiveRoomActivityV3 to teenager's mode intercept page")
                return
            }
        }

        // Runs before initViewModel so the item can already exist when the prepare state posts
        // addPlayerFragment.
        createPlayerItem()
        mApmMonitor = createMonitor(this)
        mApmMonitor.startAutoMonitor()
        // The session key is roomIdString, which is this instance's trackCode as text rather than
        // the room id; the third argument is whether the intent carried a play URL.
        SessionTrackerManager.getInstance().startSession(roomIdString, mRoomParam.roomId, !TextUtils.isEmpty(mRoomParam.livePlayUrl), mRoomParam.jumpFrom)
        LiveVisitIdHelper.getInstance().setVisitId(roomIdString)


        // Views must be found before initViewModel, because initViewModel ends by calling
        // initLiveRoom, whose state callbacks show and hide these views.
        initRoomView()
        initViewModel()

        LiveFloatWindow.getInstance().removeFromWindow()
        // The float window is closed unless it is live and its shared bundle's duration equals
        // this room id; only then does this activity claim the shared player.
        if (!LiveFloatWindow.getInstance().isLive ||
                mRoomParam.roomId != LivePlayerShareBundleManager.getInstance().duration) {
            LiveFloatWindow.getInstance().close()
        } else {
            LivePlayerShareBundleManager.getInstance().claimOwner(hashCode())
        }

        supportActionBar?.hide()
        GuardResources.initResources(this)
        BiliContext.getApplication()?.let { DefaultModResourceConfig.prefetch(it) }
        // Only SIGN_IN and SIGN_OUT are subscribed; onDestroy unsubscribes the same listener from
        // the same two topics.
        BiliAccount.getInstance(BiliContext.getApplication()).subscribe(accountListener,
                Topic.SIGN_IN, Topic.SIGN_OUT)
    }

    /**
     * 处理直播间信息
     */
    private fun initRoomParam() {
        //处理跳转参数
        mRoomParam = LiveRoomParamV3.fromIntent(intent).apply {
            // trackCode takes this instance's hashCode, so two activities opened for the same room
            // still get distinct session and visit-id keys.
            trackCode = this@LiveRoomActivityV3.hashCode()
        }

        LiveReporter.reportRoomDisplay(mRoomParam.jumpFrom, mRoomParam.liveOrientation)
        logd { "LiveRoomParam: $mRoomParam" }
        logi { "LiveRoomParam jumpFrom = ${mRoomParam.jumpFrom}" }
    }

    /**
     * The layout holds three sibling views; the show methods below keep exactly one of them
     * visible at a time.
     */
    private fun initRoomView() {
        // 初始化布局-加载中
        setContentView(R.layout.bili_live_activity_liveroom_root)
        mRoomContainerView = findViewById(R.id.roomContainerView)
        mRoomLoadingView = findViewById(R.id.roomLoadingView)
        mRoomErrorView = findViewById(R.id.roomErrorView)
        logi("initRoomView")
    }

    private fun initViewModel() {
        //初始化viewModel
        val liveRoomData = LiveRoomData(mRoomParam)
        // The factory lambda runs only when no LiveRoomRootViewModel exists yet for this activity,
        // and it wraps mRoomParam in a new LiveRoomData.
        mRootViewModel = ViewModelProviders.of(this,
                ViewModelFactory { LiveRoomRootViewModel(this, liveRoomData) }).get(LiveRoomRootViewModel::class.java)
        // The observer is registered with this activity as lifecycle owner before initLiveRoom is
        // called, so the first state the load produces is delivered here.
        mRootViewModel.roomState.observe(this, "liveroom",
                Observer {
                    when (it) {
                        is LiveRoomLoadPrepareStateData -> { //1.开始创建直播间信息
                            // The container is shown first so player_container is inflated before
                            // the posted addPlayerFragment looks it up; posting defers the
                            // fragment add until after the current message.
                            showRoomContainerView(it.isVerticalType)
                            if (AbTestSwitch.instance.isUseNewFfFlow) {
                                HandlerFactory.getHandler(0).post {
                                    addPlayerFragment(it.isVerticalType)
                                }
                            }
                        }
                        is LiveRoomLoadingStateData -> {    //2.access 信息返回，正在加载中
                            // The loading layout also gets the cutout or translucent status-bar
                            // styling.
                            showRoomLoadingView()
                            setBarColorByWindowAttach2()
                        }
                        is LiveRoomLoadSuccessStateData -> {//3.直播间加载成功，显示播放器
                            // If prepare already inflated the same orientation this call only
                            // logs; if the orientation differs, for example prepare vertical and
                            // success normal, the normal layout is inflated and replaces the
                            // vertical one in the container.
                            showRoomContainerView(it.isVerticalType)
                            val rootView: LiveRoomRootView = if (it.isVerticalType) LiveRoomVerticalView(this) else LiveRoomNormalView(this)
                            // Added as a lifecycle observer so it follows this activity's
                            // lifecycle; roomRootView keeps it for back handling and onDestroy.
                            lifecycle.addObserver(rootView)
                            roomRootView = rootView
                        }
                        is LiveRoomLoadErrorStateData -> {//4.直播间加载错误，错误原因在 it.throwable
                            // The fragment is removed before the error view is shown and filled
                            // from it.throwable.
                            removePlayerFragment()
                            showRoomErrorView()
                            initErrorViews(it.throwable)
                        }
                        // A null state value changes nothing.
                        null -> Unit
                    }
                })
        //开始加载直播间
        mRootViewModel.initLiveRoom()
    }
    //展示直播间view
    private fun showRoomContainerView(screenTypeVertical: Boolean) {
        // Hides the loading and error views; the container itself is made visible only in the
        // branch that inflates a new layout.
        mRoomLoadingView.setVisibility(View.GONE)
        mRoomErrorView.setVisibility(View.GONE)
        logi { "showRoomContainerView: isVertical= $screenTypeVertical, hashCode = ${hashCode()}" }
        if (screenTypeVertical) { // vertical
            if (mRoomVerticalView == null) {
                mRoomVerticalView = layoutInflater.inflate(R.layout.bili_live_activity_liveroom_vertical_v3, null)
                // Any previously shown orientation is detached here, though its field stays
                // non-null.
                mRoomContainerView.removeAllViews()
                mRoomContainerView.addView(mRoomVerticalView)
                mRoomContainerView.setVisibility(View.VISIBLE)
                logi("first show mRoomVerticalView")
            } else {
                logi("not first show mRoomVerticalView")
            }
        } else { // normal
            if (mRoomNormalView == null) {
                mRoomNormalView = layoutInflater.inflate(R.layout.bili_live_activity_liveroom_normal_v3, null)
                mRoomContainerView.removeAllViews()
                mRoomContainerView.addView(mRoomNormalView)
                mRoomContainerView.setVisibility(View.VISIBLE)
                logi("first show mRoomNormalView")
            } else {
                logi("not first show mRoomNormalView")
            }
        }
        // Styling is reapplied whenever the container content may have changed.
        setBarColorByWindowAttach2()
    }
    //展示错误view
    private fun showRoomErrorView() {
        logi { "showRoomErrorView, hashCode = ${hashCode()}" }
        mRoomContainerView.setVisibility(View.GONE)
        mRoomLoadingView.setVisibility(View.GONE)
        mRoomErrorView.setVisibility(View.VISIBLE)
    }
    //展示loading view
    private fun showRoomLoadingView() {
        logi { "showRoomLoadingView, hashCode = ${hashCode()}" }
        //隐藏roomContaineView
        mRoomContainerView.setVisibility(View.GONE)
        mRoomErrorView.setVisibility(View.GONE)
        mRoomLoadingView.setVisibility(View.VISIBLE)
    }

    /**
     * Runs only on API 18 and up, where the window-attach listener exists; on older releases the
     * status bar is left as it is.
     */
    private fun setBarColorByWindowAttach2() {
        logd { "setBarColorByWindowAttach()" }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val rootView = findViewById<View>(R.id.room_root_layout)
            // Styling waits until the root view is attached to a window, or runs at once if it
            // already is; the listener removes itself after the first attach so repeated calls do
            // not stack listeners.
            val listener = object : ViewTreeObserver.OnWindowAttachListener {
                override fun onWindowAttached() {
                    // With a display cutout, a black view is drawn under the status bar and the
                    // window draws system bar backgrounds; without one, Lollipop and later get a
                    // translucent status bar, and API 18 to 20 get nothing.
                    if (window != null && LiveDisplayCutout.hasDisplayCutout(window)) {
                        tintStatusBar2(android.R.color.black)
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        rootView.viewTreeObserver.removeOnWindowAttachListener(this)
                    }
                }

                // Detach needs no handling.
                override fun onWindowDetached() {

                }
            }
            rootView.viewTreeObserver.addOnWindowAttachListener(listener)
            // A non-null window token means the view is already attached, so the listener would
            // not fire for that attach and is called directly.
            if (rootView.windowToken != null) {
                listener.onWindowAttached()
            }
        }
    }
    /**
     * The title shows the room id only when it is positive, so roomId 0 or -1 falls back to the
     * plain title; the image and tips then depend on the throwable type.
     */
    private fun initErrorViews(error: Throwable?) {
        val toolbar = findViewById<TintToolbar>(R.id.toolbar_error)

        if (mRoomParam.roomId <= 0) {
            toolbar.setTitle(R.string.live_room)
        } else {
            toolbar.title = getString(R.string.live_room_with_id, mRoomParam.roomId)
        }

        toolbar.setNavigationIcon(R.drawable.live_ic_player_back_white)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        when (error) {
            is BiliApiException -> {
                // The raw code goes through mapErrorCode, so for example 19002005 becomes 60006
                // and shows the locked image and text.
                val errorCode = error.mCode
                when (mapErrorCode(errorCode)) {
                    60005 -> {
                        getErrorImage().setImageResource(R.drawable.ic_ip_unavailable)
                        getErrorTips().text = buildIpUnavailableText(error.message)
                        getErrorTips().movementMethod = LinkMovementMethod.getInstance()

                        logE("initErrorViews -> not_support_overseas", error)
                    }
                    60006 -> {
                        supportActionBar?.setTitle(R.string.live_encryption_room)
                        getErrorImage().setImageResource(R.drawable.img_tips_live_room_locked)
                        getErrorTips().setText(R.string.live_room_locked)

                        logE("initErrorViews -> need_password", error)
                    }
                    60002->{
                        supportActionBar?.setTitle(R.string.live_encryption_room);
                        getErrorImage().setImageResource(R.drawable.bg_live_room_ban);
                        // Only the image is set here; the tips text is filled in later by
                        // bannedInfoCallback when the banned-info request returns.
                        LiveApiClient.getInstance().getRoomBannedInfo(mRoomParam.roomId, bannedInfoCallback);
                        logE("initErrorViews -> locked", error);
                    }
                    60004 -> {
                        supportActionBar?.setTitle(R.string.live_roomid_invaild)
                        getErrorImage().setImageResource(R.drawable.img_tips_error_not_foud)
                        getErrorTips().setText(R.string.live_room_not_exist)
                        logE("initErrorViews -> not_exist", error)
                    }

                    else -> {
                        // This branch shows the unmapped code, so any code mapErrorCode passes
                        // through unchanged appears here exactly as the server sent it.
                        getErrorTips().text =
                                getString(R.string.live_server_error, errorCode.toString(), error.message)
                        logE("initErrorViews -> api -> others, desc:${getErrorTips().text}", error)
                    }
                }
            }
            is HttpException -> {
                // The HTTP error shows its message directly rather than a localized string.
                getErrorTips().text = "HttpException:${error.message}"
                logE("initErorViews -> httpexception", error)
            }
            is IOException -> {
                getErrorTips().text = getString(R.string.live_network_unavailable)
                logE("initErrorViews -> IOException", error)
            }
            else -> {
                // A null error also lands here, and the formatted message then receives null.
                getErrorTips().text = getString(R.string.live_room_error, error?.message)
                logE("initErrorViews -> others, msg:${error?.message}", error)
            }
        }

        // Runs last so the error screen ends with an opaque theme-coloured status bar, undoing any
        // translucent flag set earlier by setBarColorByWindowAttach2.
        tintThemeSystemStatus2()
    }

    // 将 19002xxx 错误码映射为对应的 600xx 错误码
    private fun mapErrorCode(errorCode: Int): Int {
        // Example: 19002003 returns 60004, while 60004 or any other unlisted code is returned
        // unchanged.
        return when (errorCode) {
            19002002 -> 60002
            19002003 -> 60004
            19002004 -> 60005
            19002005 -> 60006
            else -> errorCode
        }
    }

    //恢复顶部状态栏为主题色
    private fun tintThemeSystemStatus2() {
        // The translucent flag is cleared before the colour is set; on versions below Lollipop
        // nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            logi("tintThemeSystemStatus()")
            // A value of 0 clears every system UI visibility flag on the decor view.
            setSystemUiFlags(0)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ThemeUtils.resolveColor(this, R.color.colorPrimary)
        }
    }

    private fun setSystemUiFlags(value: Int) {
        logi { "setSystemUIVisibility(), value:$value" }
        val decorView = window.decorView
        decorView.systemUiVisibility = value
    }

    /**
     * Formats the error text with the server message, adds a mail link to the tail of the text,
     * and colours that same tail.
     */
    private fun buildIpUnavailableText(errorMsg: String?): SpannableString {
        val errorMessage = getString(R.string.live_ip_unavailable_report, errorMsg)
        // The resource holds literal backslash-n pairs, which are turned into real line breaks
        // here.
        val realMsg = errorMessage.replace("\\n", "\n")
        val str = getString(R.string.live_help_address)

        val subject = (getString(R.string.live_copyright_feedback_tips) + "Vidstream 1")

        // If the text holds no full-width comma, lastIndexOf gives -1, the span starts at 0, and
        // the whole message becomes clickable and coloured.
        val spannableInfo = SpannableString(realMsg)

        // Only the text after the last ， is clickable
        spannableInfo.setSpan(object : URLSpan("") {
            // Opens a mail composer through ACTION_SENDTO, addressed to the help address string,
            // with the subject and body built above.
            override fun onClick(view: View) {
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:$str")
                intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.live_ip_unavailable))
                startActivity(intent)
            }
        },
                realMsg.lastIndexOf("，") + 1,
                realMsg.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The colour span covers exactly the same range as the link span.
        spannableInfo.setSpan(ForegroundColorSpan(-0x48d67),
                realMsg.lastIndexOf("，") + 1,
                realMsg.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableInfo
    }

    private fun getErrorImage(): ImageView {
        return mErrorImg
    }

    private fun getErrorTips(): TextView {
        return mErrorTips
    }

    override fun onResume() {
        super.onResume()
        logi { "onResume, hashCode = ${hashCode()}" }
        // The flag is cleared before the check, so one setting causes a single update request.
        if (needRefreshOnResume) {
            needRefreshOnResume = false
            RemoteConfig.getInstance().checkUpdate(BiliConfig.getAppKey(), BiliConfig.getBuildNumber(), BiliConfig.getAppSecret())
        }
    }

    override fun onPause() {
        super.onPause()
        logi { "onPause, hashCode = ${hashCode()}" }
    }

    /**
     * Runs on every return to the foreground, not only after the first create.
     */
    override fun onPostResume() {
        super.onPostResume()
        logd { "onPostResume(), hashCode = ${hashCode()}" }
        val roomId = mRoomParam.roomId
        // When the shared bundle's duration equals this room id, the float window leaves the
        // screen and the bundle is disabled; any other value closes the float window.
        if (roomId == LivePlayerShareBundleManager.getInstance().duration) {
            LiveFloatWindow.getInstance().removeFromWindow()
            LivePlayerShareBundleManager.getInstance().setDisabled(true)
        } else {
            LiveFloatWindow.getInstance().close()
        }
    }

    fun onPostCreateView() {
    }

    /**
     * On KitKat and later, colours a view placed under the status bar; below KitKat, or with no
     * window, it does nothing.
     */
    fun tintStatusBar2(@ColorRes coorRes: Int) {
        logd { "tintStatusBar(), coorRes:$coorRes" }
        val window = window
        if (window != null) {
            val statusBarColor = ContextCompat.getColor(this, coorRes)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val decorView = window.decorView as ViewGroup
                // The activity lookup also searches the decor view, so a view added on an earlier
                // call is found and recoloured rather than added again.
                var fakeStatusBarView: View? = findViewById(LibR.id.bili_status_bar_view)
                if (fakeStatusBarView == null) {
                    fakeStatusBarView = View(this)
                    fakeStatusBarView.id = LibR.id.bili_status_bar_view
                    val fakeLayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtils.getStatusBarHeight(this))
                    decorView.addView(fakeStatusBarView, fakeLayoutParams)
                }
                fakeStatusBarView.setBackgroundColor(statusBarColor)
                fakeStatusBarView.setVisibility(View.VISIBLE)
            }
        }
    }

    override fun onBackPressed() {
        // shouldAllowBack returning true means the root view consumed the press; false, or null
        // while no root view exists, leads to the default back.
        var handled: Boolean? = roomRootView?.shouldAllowBack()
        logi { "onBackPressed: handled = $handled, hashCode = ${hashCode()}" }
        if (handled != true) {
            super.onBackPressed()
        }
    }

    /**
     * Handles several independent request codes in turn; one result can match more than one of the
     * checks below.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logi { "onActivityResult: requestCode = $requestCode, resultCode = $resultCode, hashCode = ${hashCode()}" }
        super.onActivityResult(requestCode, resultCode, data)
        // With RESULT_OK, request codes 1025 and 2336 both mark the user as logged in.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1025, 2336 -> {
                    mRootViewModel.roomData.isLogin.setValueIfChanged(true)
                }
                else -> Unit
            }
        }
        // The wallet refresh is posted for the recharge request code whatever the result code is.
        if (requestCode == BaseGiftPanel.getRechargeRequestCode()) {
            mRootViewModel.postEvent(LiveRoomUpdateWalletEvent(0L, 0L, true))
        }

        // The same result is then offered to the login handler, to BiliPay, and to the check for
        // request code 2400.
        handleLoginBack(resultCode, requestCode)
        BiliPay.quickRecharegeOnActivityResult(this, requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 2400) {
            // viewModelMap must hold this view model by the time such a result arrives; a missing
            // or mistyped entry throws IllegalStateException.
            val userViewModel = mRootViewModel.viewModelMap[LiveRoomUserViewModel::class.java]
            if (userViewModel !is LiveRoomUserViewModel) {
                throw IllegalStateException(LiveRoomUserViewModel::class.java.name + " was not injected !")
            }
            userViewModel.loadInputWearedMedal()
        }

    }

    /**
     * Acts only on RESULT_OK with request code 1025 and returns early for every other pair.
     */
    private fun handleLoginBack(resultCode: Int, requestCode: Int) {
        if (resultCode != Activity.RESULT_OK || requestCode != 1025) {
            return
        }
        val viewModel = mRootViewModel.viewModelMap[LiveRoomSPPlayerViewModel::class.java]
        if (viewModel !is LiveRoomSPPlayerViewModel) {
            throw IllegalStateException(LiveRoomSPPlayerViewModel::class.java.name + " was not injected !")
        }
        // The last cid is reset to 0 before the panel is shown with the given key.
        viewModel.setLastCid(0L)
        viewModel.showPanel("paylive_loginback_show")
    }

    /**
     * Tears down, in turn, what onCreate set up after the teenager check.
     */
    override fun onDestroy() {
        logi { "onDestroy , hashCode = ${hashCode()} ${if (redirectedToTeenager) " by teenager's mode" else ""}" }
        // On the redirect path mApmMonitor was never assigned, and reading it would throw, so only
        // the base teardown runs.
        if (redirectedToTeenager) {
            super.onDestroy()
            return
        }
        // Uses the same roomIdString key that onCreate used to start the session and set the visit
        // id.
        SessionTrackerManager.getInstance().removeSession(roomIdString)
        LiveVisitIdHelper.getInstance().clearVisitId(roomIdString)
        EventReporter.report(LiveClickEventTask.Builder().setEventId("room_out_icon_click").build())
        mApmMonitor.destroy()
        BiliAccount.getInstance(BiliContext.getApplication()).unsubscribe(accountListener,
                Topic.SIGN_IN, Topic.SIGN_OUT)

        roomRootView?.onDestroy()
        PlayerParams.resetSessionId()
        super.onDestroy()
    }


    /**
     * Derived from trackCode, which is the activity's hashCode, not from roomId.
     */
    private val roomIdString: String get() = mRoomParam.trackCode.toString()
    override fun isTrackable(): Boolean = PageTrackUtils.isTrackable(this)
    override fun getPageName(): String = "live.live-room-detail.0.0.pv"
    override fun getPageParams(): Bundle? = null

    /**
     * Fills the tips for the 60002 branch of initErrorViews once the banned-info request finishes.
     */
    private val bannedInfoCallback = object : ApiCallback<BliLiveBannedInfo>() {

        override fun onError(t: Throwable) {
            getErrorTips().let {
                it.setText(R.string.live_room_ban)
                logE("mBannedInfoCallBack -> onError, msg:${it.text}",t)
            }
        }

        // Reports the call as canceled once this activity is finishing.
        override fun isCanceled(): Boolean {
            return isFinishing
        }

        override fun onDataSuccess(data: BliLiveBannedInfo?) {
            if(data==null){
                throw  NullPointerException()
            }
            // mLockTill is taken as seconds and multiplied by 1000 for Date, then formatted as
            // yyyy-MM-dd HH:mm:ss in the default locale and time zone; -1 gets the permanent-ban
            // text and every other value the generic ban text.
            if(data.mLockTill>0){
                getErrorTips().text= getString(R.string.live_room_ban_at_time, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(
                        Date(data.mLockTill * 1000)))
            }else if(data.mLockTill==-1L){
                getErrorTips().setText(R.string.live_room_forever_ban)
            }else if(data.mLockTill==-2L ||data.mLockTill==0L){
                getErrorTips().setText(R.string.live_room_ban)
            }else{
                getErrorTips().setText(R.string.live_room_ban)
            }
            logE("mBannedInfoCallBack -> onDataSuccess, error msg:${getErrorTips().text}")
        }
    }


    //1.创建 ijkplayerItem
    private fun createPlayerItem() {
        // Does nothing unless the new first-frame flow switch is on, in which case playerItem
        // stays as it was.
        if (AbTestSwitch.instance.isUseNewFfFlow) {
            logi("live_first_frame", "Create player item in LiveRoomActivityV3")
            LiveFirstFrameTracker.getInstance()?.markPlayUrlRequested()
            var playurl: String? = mRoomParam.livePlayUrl
            // An empty URL, a metered network with free data active, a metered network whose play
            // state is not resumable, or a network type that differs from the one in the intent
            // each yield false.
            val shouldProcessMediaUrl = if (LiveStringUtils.isEmpty(playurl)) {
                false
            } else if (NetworkUtils5.isMetered(this) && FreeDataUtils.isFreeDataNetworkActive(this)) {
                logi(logTag, "isActiveNetworkMetered = false  shouldProcessMediaUrl = false")
                false
            } else if (NetworkUtils5.isMetered(this) && NetworkStatePlayerAdapter.getPlayState() != NetworkStatePlayerAdapter.getStateResumable()) {
                logi(logTag, "isActiveNetworkMetered = false  isAllowPlayOnMeteredNetwork = false")
                false
            } else if (mRoomParam.netWorkState != NetworkUtil.getNetworkType(this)) {
                logi(logTag, "mRoomParam.netWorkState != NetworkUtil.getNetworkState(this)")
                false
            } else {
                true
            }
            // Any failed check drops the URL, so playerItem ends up null.
            if (!shouldProcessMediaUrl) {
                playurl = null
            }
            // 这里需要进行预处理封装MediaItem
            playerItem = if (playurl != null) {
                // The item is built from the URL, the H265 flag, the current player session and
                // the room id.
                PlayerItemUtil.createPlayerItem(this, playurl, mRoomParam.isH265, PlayerParams.getSession(), mRoomParam.roomId)
            } else {
                null
            }
        }
    }

    /**
     * Runs from a posted message, so the room state may have changed since the prepare state
     * requested it.
     */
    private fun addPlayerFragment(verticalType: Boolean) {
        logi("live_first_frame", "addPlayerFragment in LiveRoomActivityV3")
        //悬浮窗正在共享播放本房间时直接返回
        val isSharedPlaying = LiveFloatWindow.getInstance().isLive && LivePlayerShareBundleManager.getInstance().isOwner(hashCode()) && mRoomParam.roomId == LivePlayerShareBundleManager.getInstance().duration
        // The float window is already playing this room for this owner, so the shared player is
        // left in place and no fragment is added.
        if (isSharedPlaying) {
            return
        }

        //没有播放流的直接返回
        if (mRoomParam.livePlayUrl.isEmpty()) {
            // With no play URL from the launch intent, no fragment is added.
            return
        }

        //出错直接返回
        if (mRootViewModel.roomState.value is LiveRoomLoadErrorStateData) {
            // This catches an error state that arrived between the post and this run, when
            // removePlayerFragment would already have run.
            return
        }

        // Only the normal layout is resized: the container height comes from computeScaledSize of
        // the real screen width and height, while the vertical layout keeps its own height.
        if (!verticalType) {
            val realSize = StatusBarUtils.getRealScreenSize(this)
            // Steps 01 to 07 below run in order, and the fragment is only committed after it has
            // its params, media item and listener.
            val size = AspectRatioUtils.computeScaledSize(realSize.x, realSize.y)
            val playerContainer = findViewById<View>(R.id.player_container)
            playerContainer.layoutParams.apply {
                height = size
                playerContainer.setLayoutParams(this)
            }
        }
        //01.已有播放器fragment时重新创建playerItem
        if (supportFragmentManager.findFragmentById(R.id.player_container) != null) {
            // When a fragment already occupies the container, the item is dropped and built again.
            playerItem = null
            createPlayerItem()
        }

        // Marks the fragment-add step for the first-frame tracker.
        LiveFirstFrameTracker.getInstance()?.markAddPlayerFragment()

        //02.创建fragment
        playerFragment = if (verticalType) VerticalPlayerFragment() else LivePlayerFragment()


        //03.设置播放参数
        playerFragment?.let {
            // The same lookup is repeated in steps 03, 05 and 07, and each one throws if the
            // player view model is missing.
            val vm = mRootViewModel.viewModelMap[LiveRoomPlayerViewModel::class.java]
            if (vm !is LiveRoomPlayerViewModel) {
                throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
            }
            // play receives the view model's player params.
            it.play(vm.playerParams)
        }
        //04.设置 playerItem
        playerItem?.let {
            // A null playerItem skips this step, and the fragment starts without a pre-built media
            // item.
            playerFragment?.setMediaItem(it)
        }
        //05.设置player listener
        playerFragment?.let {
            val vm = mRootViewModel.viewModelMap[LiveRoomPlayerViewModel::class.java]
            if (vm !is LiveRoomPlayerViewModel) {
                throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
            }
            // The view model's event listener receives the player's events.
            it.setPlayerListener(vm.eventListener)

        }
        //06. 将fragment add 到container里面
        if (findViewById<View>(R.id.player_container) != null) {
            playerFragment?.let {
                // replace swaps out any fragment already in player_container;
                // commitNowAllowingStateLoss runs at once and does not throw after state is saved,
                // so the fragment is attached before reloadRoom.
                supportFragmentManager.beginTransaction().replace(R.id.player_container, it).commitNowAllowingStateLoss()
            }
        } else {
            // With no container in the current layout, the fragment is created and configured but
            // never attached.
            logE("Not Found view of player_container")
        }
        //07.reloadRoom
        val playerViewModel = mRootViewModel.viewModelMap[LiveRoomPlayerViewModel::class.java]
        if (playerViewModel !is LiveRoomPlayerViewModel) {
            throw IllegalStateException(LiveRoomPlayerViewModel::class.java.name + " was not injected !")
        }
        // reloadRoom runs even when no fragment could be attached.
        playerViewModel.reloadRoom()

    }




    /**
     * Removes only the fragment this activity created, and commits the removal at once even after
     * state is saved.
     */
    private fun removePlayerFragment() {
        logi("live_first_frame", "removePlayerFragment in LiveRoomActivityV3")
        playerFragment?.let {
            supportFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
        }
    }




    /**
     * Keeps isLogin in step with the account state while the activity is subscribed.
     */
    private val accountListener = object : AccountListener {
        override fun onChange(topic: Topic?) {
            // Other topics, or a null topic, change nothing.
            when (topic) {
                Topic.SIGN_IN -> mRootViewModel.roomData.isLogin.setValueIfChanged(true)
                Topic.SIGN_OUT -> mRootViewModel.roomData.isLogin.setValueIfChanged(false)
                else -> Unit
            }
        }
    }

}
