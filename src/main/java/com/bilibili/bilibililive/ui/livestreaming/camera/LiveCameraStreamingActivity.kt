package com.bilibili.bilibililive.ui.livestreaming.camera

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.ResourceIds3
import app.player.RoomTitleUpdater
import com.bilibili.bilibililive.api.entity.AnchorTaskInfo
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.AnchorTaskMessage
import com.bilibili.bilibililive.ui.livestreaming.camera.pusher.LivePusherPresenter
import com.bilibili.bilibililive.ui.livestreaming.camera.viewmodel.CameraStreamingViewModel
import com.bilibili.bilibililive.ui.livestreaming.model.StreamLiveNotice
import com.bilibili.bilibililive.ui.livestreaming.services.StreamingServiceManager
import com.bilibili.bilibililive.ui.livestreaming.util.ContextResourceProvider
import com.bilibili.bilibililive.ui.livestreaming.util.ObservableValue
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.ViewModelFactory
import io.lanbevio.sdk.view.GLCameraEncoderView

/**
 * The anchor's camera streaming screen, which the streaming home starts with the room's title and
 * info: the camera's preview (the pusher's), the room's danmaku and gifts over it, the wish bottle,
 * the beauty panel and the more menu (their presenters), and the start button. Starting asks the
 * room's push address (the view model), which the pusher then streams to.
 */
open class LiveCameraStreamingActivity : CameraHostActivity() {

    object Launcher {
        const val EXTRA_ROOM_TITLE = "extra_room_title"
        const val EXTRA_ROOM_INFO = "extra_room_info"

        @JvmStatic
        fun start(context: Context, title: String, roomInfo: LiveStreamingRoomInfoV2?): Intent =
                Intent(context, LiveCameraStreamingActivity::class.java)
                        .putExtra(EXTRA_ROOM_TITLE, title)
                        .putExtra(EXTRA_ROOM_INFO, roomInfo)
    }

    private val portrait = ObservableValue(true)
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var viewModel: CameraStreamingViewModel
    private lateinit var pusher: LivePusherPresenter
    private lateinit var startButton: TextView
    private lateinit var stateView: TextView
    private lateinit var onlineView: TextView
    private lateinit var tipView: TextView
    private lateinit var switchCameraView: View
    private var liveUiShown = false
    private var networkTipShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceIds3.LayoutIds.activity_live_camera_streaming)
        val root = findViewById<ViewGroup>(ResourceIds3.ViewIds.camera_streaming_root)
        startButton = findViewById(ResourceIds3.ViewIds.start_live)
        stateView = findViewById(ResourceIds3.ViewIds.live_state)
        onlineView = findViewById(ResourceIds3.ViewIds.online_count)
        tipView = findViewById(ResourceIds3.ViewIds.live_tip)
        switchCameraView = findViewById(ResourceIds3.ViewIds.switch_camera)

        viewModel = addViewModel(ViewModelProviders.of(this, ViewModelFactory { CameraStreamingViewModel(RoomTitleUpdater()) })
                .get(CameraStreamingViewModel::class.java))
        viewModel.resourceProvider = ContextResourceProvider(this)
        viewModel.roomInfo.value = intent.getParcelableExtra(Launcher.EXTRA_ROOM_INFO)
        intent.getStringExtra(Launcher.EXTRA_ROOM_TITLE)?.let { findViewById<TextView>(ResourceIds3.ViewIds.room_title).text = it }

        // the pusher publishes through the streaming service: bound now, so that it is there at the start
        StreamingServiceManager.getInstance().setContext(applicationContext)
        StreamingServiceManager.getInstance().bindService()
        pusher = addPresenter(LivePusherPresenter(this))
        val socket = addPresenter(CameraStreamingSocketPresenter(viewModel.roomId, portrait, this))
        val more = addPresenter(CameraStreamingMoreDialogPresenter(portrait, this))
        val wishBottle = addPresenter(WishBottleController(this))
        val beauty = addPresenter(CameraBeautyController(portrait, this))
        val svga = addPresenter(CameraSvgaController(this, portrait))

        pusher.startPreview(findViewById<GLCameraEncoderView>(ResourceIds3.ViewIds.camera_preview))
        socket.initGiftView(findViewById(ResourceIds3.ViewIds.gift_container))
        wishBottle.bindView(root)
        svga.bindSvgaView(root)
        beauty.initBeautyAdjustWindow()
        more.initMenuItems()

        viewModel.startLiveInfo.observe(this, Observer { it?.let(viewModel::pushStream) })
        viewModel.speedUpInfo.observe(this, Observer { it?.let(pusher::onStreamUrlReady) })
        viewModel.liveStateMapped.observe(this, Observer { state -> stateView.text = state?.text })
        viewModel.getEvents().observe(this, Observer { message -> message?.let { showText(it.resolveText(this)) } })
        viewModel.tipLiveData.observe(this, Observer { res -> if (res != null && res != 0) showTip(res) else tipView.visibility = View.GONE })
        viewModel.errorLiveData.observe(this, Observer { resetLiveUi() })

        startButton.setOnClickListener {
            startButton.isEnabled = false
            viewModel.startLive(0, viewModel.frontCamera)
        }
        findViewById<View>(ResourceIds3.ViewIds.live_more).setOnClickListener { more.showMoreDialog() }
        findViewById<View>(ResourceIds3.ViewIds.beauty_anchor).setOnClickListener { beauty.showBeautyWindow() }
        switchCameraView.setOnClickListener { more.toggleFrontCamera() }
        // while live, the close button stops the stream (the room is closed); else it leaves
        findViewById<View>(ResourceIds3.ViewIds.close_live).setOnClickListener {
            if (pusher.isStreaming()) pusher.closeRoom() else onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        pusher.onResume()
    }

    override fun onPause() {
        pusher.onPause()
        super.onPause()
    }

    override fun onBackPressed() {
        if (pusher.isStreaming()) {
            pusher.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        pusher.onStop()
        super.onDestroy()
    }

    private fun showText(text: String) {
        tipView.text = text
        tipView.visibility = View.VISIBLE
    }

    override fun showTip(textRes: Int) = showText(getString(textRes))

    override fun showLiveStarted() {
        liveUiShown = true
        startButton.visibility = View.GONE
        tipView.visibility = View.GONE
    }

    override fun updateLiveMenu() {
        getPresenter(CameraStreamingMoreDialogPresenter::class.java)?.setMenuEnabled(liveUiShown)
    }

    override fun showLiveOpened() {
        stateView.visibility = View.VISIBLE
        onlineView.visibility = View.VISIBLE
    }

    override fun resetLiveUi() {
        liveUiShown = false
        startButton.isEnabled = true
        startButton.visibility = View.VISIBLE
        onlineView.visibility = View.GONE
    }

    override fun showStreamFailed() = showTip(ResourceIds3.StringRes2.tip_room_open_fail)

    override fun showLiveControls() {
        startButton.visibility = View.VISIBLE
        startButton.isEnabled = true
    }

    override fun scheduleRefresh(delayMillis: Long) {
        handler.postDelayed({ updateLiveMenu() }, delayMillis)
    }

    override fun isLiveUiShown(): Boolean = liveUiShown

    override fun updateOnlineCount(count: Int) {
        runOnUiThread { onlineView.text = count.toString() }
    }

    override fun onWishBottleCollapse() = hideWidgets(true)

    override fun setWishBottleCollapsed(collapsed: Boolean) {
        getPresenter(WishBottleController::class.java)?.hideIcon()
    }

    override fun onWishBottleReveal() = showWidgets(true)

    override fun setWishBottleRevealed(revealed: Boolean) {
        getPresenter(WishBottleController::class.java)?.showIcon()
    }

    override fun onBeautyDismissed() = showWidgets(true)

    override fun showWidgets(animate: Boolean) {
        findViewById<View>(ResourceIds3.ViewIds.live_controls).visibility = View.VISIBLE
    }

    override fun hideWidgets(animate: Boolean) {
        findViewById<View>(ResourceIds3.ViewIds.live_controls).visibility = View.INVISIBLE
    }

    override fun onPopupShown() = hideWidgets(true)

    override fun onPopupDismissed() = showWidgets(true)

    override fun onMoreDialogDismissed() = showWidgets(true)

    override fun onLandscapeDialogShown() = hideWidgets(false)

    /** The slots over the preview (gifts, svga) follow the live room's state. */
    fun refreshSlots() {
        getPresenter(CameraSvgaController::class.java)?.setSvgaEnabled(portrait.value)
    }

    fun isNetworkTipShown(): Boolean = networkTipShown

    fun hideCameraSwitch() {
        switchCameraView.visibility = View.GONE
    }

    fun showAnchorTask(task: AnchorTaskInfo) {
        updateAnchorTaskInfo(task)
    }

    /** The socket's task message (the hour rank's award): the entry shows. */
    fun showAnchorTask(task: AnchorTaskMessage.AnchorTaskData) {
        findViewById<View>(ResourceIds3.ViewIds.anchor_task).visibility = View.VISIBLE
    }

    fun updateAnchorTaskInfo(task: AnchorTaskInfo) {
        findViewById<View>(ResourceIds3.ViewIds.anchor_task).visibility = View.VISIBLE
    }

    fun showStreamNotice(notice: StreamLiveNotice) {
        notice.msgSelf?.takeIf { it.isNotEmpty() }?.let(::showText) ?: notice.msgCommon?.let(::showText)
    }
}
