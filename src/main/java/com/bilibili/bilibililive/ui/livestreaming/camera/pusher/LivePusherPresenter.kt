/*
 * Runs a camera live-broadcast screen by combining a lazily built BroadcastHelper (camera preview,
 * filters, publishing) with a CameraStreamingViewModel (room data), driven by the host activity's
 * lifecycle and by EventBus events. A broadcast starts in startLive, which asks the view model to
 * update the stream; onStreamUrlReady then pushes to the returned URL and calls openRoom. Integer
 * stream-state events received on the main thread set streamState, the view model's
 * liveStateChange and NetworkReporter connection reports. Network-change events either schedule a
 * delayed stop or restart the broadcast. init registers with EventBus and onDetach unregisters,
 * while closeRoom and onStop both end in fetchLiveRoomState, whose closeResult observer resets the
 * UI or exits the process.
 */
package com.bilibili.bilibililive.ui.livestreaming.camera.pusher

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.hardware.Camera
import app.player.BroadcastHelper
import app.player.CarrierUtils
import app.player.NetworkMonitor
import app.player.ConstIntHolder
import app.player.ErrorReporter2
import app.player.FloatHolder
import io.lanbevio.sdk.av.gpuimage.GlFilterClass
import io.lanbevio.sdk.av.gpuimage.GlFilterLevel
import io.lanbevio.sdk.av.gpuimage.GlFilterNone
import app.player.LogFacade
import app.player.MobileNetworkUtils
import app.player.NetworkChangeEvent
import app.player.NetworkReporter
import shared.R
import app.player.ScreenUtils
import app.player.SchedulerProvider
import shared.StreamStateEvent
import app.player.WifiUtils
import com.bilibili.bilibililive.api.entity.LiveStreamingSpeedUpInfo
import com.bilibili.bilibililive.ui.common.dialog.NorrariaAlertDialog
import com.bilibili.bilibililive.ui.livestreaming.camera.CameraHostActivity
import com.bilibili.bilibililive.ui.livestreaming.camera.CameraStreamingMoreDialogPresenter
import com.bilibili.bilibililive.ui.livestreaming.camera.CameraStreamingSocketPresenter
import com.bilibili.bilibililive.ui.livestreaming.camera.LiveCameraStreamingActivity
import com.bilibili.bilibililive.ui.livestreaming.camera.WishBottleController
import com.bilibili.bilibililive.ui.livestreaming.camera.viewmodel.CameraStreamingViewModel
import io.lanbevio.sdk.av.gpuimage.GlFilterDefault
import io.lanbevio.sdk.view.GLCameraEncoderView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Observable
import rx.Subscription
import tv.danmaku.android.log.BLog
import java.io.IOException
import java.util.concurrent.TimeUnit

class LivePusherPresenter(cameraView: CameraHostActivity?) : CameraPusherAdapter() {
    /**
     * Host activity; it is nullable, so every UI call goes through a safe call and does nothing
     * when it is null.
     */
    var cameraView: CameraHostActivity? = null
        private set
    /**
     * Set by startLive and cleared by onBitrateChanged; it chooses which branch of
     * onStreamUrlReady runs.
     */
    private var liveStarted = false
    /**
     * 1 means publishing and 0 means idle; isStreaming, openRoom, releaseStreamer and
     * onUpdateConnectivityState all read it.
     */
    private var streamState = 0
    /**
     * Lets the packet-loss warning fire once; only stream state 3 clears it again.
     */
    private var networkWarned = false
    /**
     * Makes state 4 close the room only once per failure and suppresses the preview restart and
     * toast in onBitrateChanged; onStreamUrlReady clears it before a new push.
     */
    private var exceptionStopped = false
    /**
     * Set only by releaseStreamer, so the closeResult observer ends the process instead of
     * restoring the idle UI.
     */
    private var stopRequested = false
    /**
     * Pending 5-second stop after a network loss; while it is non-null, further loss events do not
     * schedule a second timer.
     */
    private var networkDelaySubscription: Subscription? = null
    /**
     * Read only once, when the helper is first built, so changing it afterwards has no effect on
     * the helper.
     */
    private var pushMode = 1
    /**
     * Built on first access from the activity's application context; if cameraView is null at that
     * moment, the helper stays null for this presenter's lifetime.
     */
    private val mBroadcastHelper: BroadcastHelper? by lazy {
        cameraView?.let { activity ->
            BroadcastHelper(activity.applicationContext, pushMode)
        }
    }

    /**
     * The first access fetches the view model and attaches the closeResult observer, so the
     * observer is registered once and is bound to the activity's lifecycle.
     */
    private val mCameraViewModel: CameraStreamingViewModel? by lazy {
        cameraView?.let { activity ->
            val model = activity.getViewModel<CameraStreamingViewModel>(CameraStreamingViewModel::class.java)
            model?.closeResult?.observe(activity as LifecycleOwner, Observer {
                // A close that started in onStop ends the process; any other close restores the
                // idle UI with a success toast.
                if (stopRequested) {
                    System.exit(1)
                } else {
                    onBitrateChanged(R.string.tip_room_close_success)
                }
            })
            model
        }
    }

    private val roomId: Long
        get() = mCameraViewModel?.roomId ?: 0L

    fun isStreaming(): Boolean = streamState == 1

    init {
        this.cameraView = cameraView
        // Every @Subscribe method is live from here on, and it stays live until onDetach
        // unregisters it.
        EventBus.getDefault().register(this)
    }

    fun startPreview(encoderView: GLCameraEncoderView) {
        // Camera facing and display rotation default to 0, and camera enabled defaults to true,
        // when the view model or window is unavailable.
        val cameraPosition = mCameraViewModel?.cameraConfigModel?.cameraOrantation ?: 0
        val enableCamera = mCameraViewModel?.streamingEnabled?.value ?: true
        val screenOrientation = cameraView?.windowManager?.defaultDisplay?.rotation ?: 0
        mBroadcastHelper?.setupCamera(encoderView, enableCamera, cameraPosition, screenOrientation, "rtmp://203.0.113.137/live/live")
    }

    fun applyFilter(strength: Int, sourceId: Int) {
        // sourceId 0 selects the default filter class and returns early; any other sourceId ends
        // with a level filter built from that id.
        if (sourceId == 0) {
            mBroadcastHelper?.setFilter(GlFilterClass(GlFilterDefault::class.java))
            return
        }
        if (strength == 0) {
            mBroadcastHelper?.setFilter(GlFilterNone())
        }
        mBroadcastHelper?.setFilter(GlFilterLevel(sourceId))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateStreamingState(updateStreamingStateEvent: ConstIntHolder) {
        when (updateStreamingStateEvent.value) {
            0 -> {
                mCameraViewModel?.liveStateChange?.value = updateStreamingStateEvent.value
                NetworkReporter.getInstance().reportConnection(0)
            }

            6 -> {
                streamState = 0
                mCameraViewModel?.liveStateChange?.value = updateStreamingStateEvent.value
                showReconnectDialog()
                NetworkReporter.getInstance().reportConnection(2)
            }

            1 -> {
                // The UI updates and toast run before streamState becomes 1, so isStreaming turns
                // true only at the end of this branch.
                cameraView?.showLiveStarted()
                cameraView?.updateLiveMenu()
                if(cameraView is LiveCameraStreamingActivity){
                    (cameraView as LiveCameraStreamingActivity).refreshSlots()
                }
                mCameraViewModel?.loadGiftConfig()

                val wishData = mCameraViewModel?.fetchWishes()
                if (wishData != null) {
                    (cameraView as LifecycleOwner?)?.let { owner ->
                        wishData.observe(owner, Observer {
                            // Ignores empty wish data or status 0; otherwise it shows the bottle
                            // with the count and the limit.
                            if (it == null || it.mStatus == 0) return@Observer
                            val presenter = cameraView?.getPresenter(WishBottleController::class.java)

                            presenter?.showBottle(it.mUserWishCount, it.mUserWishLimit)
                        })
                    }
                }
                // The free-traffic toast needs both a mobile network and all three
                // isConnectivityOk checks; otherwise the plain success text is shown.
                if (NetworkMonitor.getInstance().isMobile && isConnectivityOk) {
                    showToast(cameraView as? Context, R.string.tip_free_room_open_success)
                } else {
                    showToast(cameraView as? Context, R.string.tip_room_open_success)
                }
                mCameraViewModel?.liveStateChange?.value = updateStreamingStateEvent.value
                streamState = 1
                cameraView?.showLiveOpened()
                NetworkReporter.getInstance().reportConnection(1)
            }

            2 -> {
                cameraView?.resetLiveUi()
                mCameraViewModel?.liveStateChange?.value = updateStreamingStateEvent.value
                streamState = 0
                NetworkReporter.getInstance().reportConnection(2)
            }
            3 -> {
                streamState = 1
                mCameraViewModel?.liveStateChange?.value = updateStreamingStateEvent.value
                if (NetworkMonitor.getInstance().isMobile && isConnectivityOk) {
                    showToast(cameraView as? Context, R.string.tip_free_room_open_success)
                } else {
                    showToast(cameraView as? Context, R.string.tip_back_on_streaming)
                }
                networkWarned = false
                NetworkReporter.getInstance().reportConnection(1)
            }
            5 -> {
                streamState = 0
                mCameraViewModel?.liveStateChange?.value = updateStreamingStateEvent.value
            }
            // Posts 2 rather than 4 to liveStateChange and then closes the room; repeated 4 events
            // are ignored until onStreamUrlReady clears exceptionStopped.
            4 -> if (!exceptionStopped) {
                exceptionStopped = true
                mCameraViewModel?.liveStateChange?.value = 2
                showToast(cameraView as? Context, R.string.tip_room_exception_fail)
                closeRoom()
            }
            7 -> {
                cameraView?.resetLiveUi()
                cameraView?.showStreamFailed()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPackageLoseThreshold(event: FloatHolder) {
        if (1 != NetworkMonitor.getInstance().networkType &&
            !networkWarned
        ) {
            networkWarned = true
            NetworkReporter.getInstance()
                .reportNetworkChange(6, String.format("lose rate : %s", event.value.toString()))
            if (cameraView is LiveCameraStreamingActivity) {
                val activity = cameraView as LiveCameraStreamingActivity?
                if (activity?.isNetworkTipShown() == true) {
                    mBroadcastHelper?.showPreview()
                }
            }
        }
    }

    fun onResume() {
        // Paired with onPause: the orientation listener and recording are resumed here and
        // released there.
        mBroadcastHelper?.registerOrientationListener(cameraView as Context?)
        mBroadcastHelper?.resumeRecording()
    }

    fun onPause() {
        mBroadcastHelper?.unregisterOrientationListener(cameraView as Context?)
        mBroadcastHelper?.pauseRecording()
    }

    fun onBackPressed() {
        // While streaming it only shows a toast and disables the more-menu; it neither stops the
        // stream nor consumes the press.
        if (isStreaming()) {
            showToast(cameraView as Context?, R.string.tip_back_on_streaming)

            val presenter = cameraView?.getPresenter(CameraStreamingMoreDialogPresenter::class.java)
            presenter?.setMenuEnabled(false)
        }
    }

    /**
     * 退出直播
     */
    fun onStop() {
        // Recording is paused and the helper released before releaseStreamer, which acts only if
        // streamState is still 1.
        mBroadcastHelper?.pauseRecording()

        mBroadcastHelper?.release()
        releaseStreamer()
    }

    override fun closeRoom() {
        // Detaches the socket listener first; with room info present it shows a closing tip and
        // fetches the room state, whose result reaches the closeResult observer; without room info
        // it goes straight to the idle path.
        val socker = cameraView?.getPresenter(CameraStreamingSocketPresenter::class.java)
        socker?.addListener(null)
        if (mCameraViewModel?.isRoomInfoEmpty() == false) {
            cameraView?.showTip(R.string.tip_room_closing)
            mCameraViewModel?.fetchLiveRoomState(roomId)
        } else {
            onBitrateChanged(R.string.tip_room_close_success)
        }
    }

    override fun onDetach() {
        EventBus.getDefault().unregister(this)
    }

    fun openRoom() {
        // Does nothing while already streaming; if startPublish or bindViewModel throws, it shows
        // a failure toast and resets the UI. The danmu config still loads either way when a socket
        // helper exists.
        if (streamState != 1) {
            cameraView?.showTip(R.string.tip_room_opening)
            try {
                mBroadcastHelper?.startPublish()
                bindViewModel()
            } catch (e: Exception) {
                showToast(cameraView as Context?, R.string.tip_room_open_fail)
                cameraView?.resetLiveUi()
            }

            val danmakuRoomManager = cameraView?.getPresenter(CameraStreamingSocketPresenter::class.java)?.mDanmuSocketHelper
            danmakuRoomManager?.let { mCameraViewModel?.loadDanmuConfig(roomId, it) }
        }
    }

    @Throws(IOException::class)
    fun startPushStream(pushUrl: String) {
        val enableCamera = mCameraViewModel?.streamingEnabled?.value ?: true

        mBroadcastHelper?.startStreaming(pushUrl, enableCamera)
    }

    fun setEncoderOption(option: Int) {
        mBroadcastHelper?.setEncoderOption(option)
    }

    fun setMuted(mute: Boolean) {
        mBroadcastHelper?.setPortraitPreview(mute)
    }

    fun switchStreaming(pause: Boolean) {
        // true begins a new live session through startLive; false stops publishing and only logs a
        // failure.
        if (pause) {
            startLive()
        } else {
            try {
                mBroadcastHelper?.stopPublish()
            } catch (e: Exception) {
                BLog.e("LivePusherPresenter", e.message)
            }
        }
    }

    fun resetState() {
        // Reports connection state 0 before reopening the camera.
        NetworkReporter.getInstance().reportConnection(0)
        mBroadcastHelper?.reopenCamera()
    }

    override fun onMirrorChanged(ehState: Boolean) {
        mBroadcastHelper?.encoderState
    }

    override fun onStreamStateChanged(prepare: Boolean) {
        // Re-broadcasts the prepare flag on EventBus for other subscribers.
        EventBus.getDefault().post(StreamStateEvent(prepare))
    }

    override fun onStreamError(camera: Int) {
        mBroadcastHelper?.setCameraFacing(camera)
    }

    override fun onBitrateChanged(code: Int) {
        // Shared return-to-idle path, used by the closeResult observer, by closeRoom without room
        // info and by the network timeout. The preview restarts only when no exception stop is
        // pending, and IllegalArgument and NullPointer failures are logged without interrupting
        // the rest.
        cameraView?.resetLiveUi()
        cameraView?.showLiveControls()
        try {
            if (!exceptionStopped) {
                mBroadcastHelper?.startPreview()
            }
        } catch (e: IllegalArgumentException) {
            LogFacade.logError(e)
        } catch (e: NullPointerException) {
            LogFacade.logError(e)
        }

        val presenter = cameraView?.getPresenter(CameraStreamingSocketPresenter::class.java)

        // Restarts the socket presenter before the state flags are cleared.
        presenter?.start()

        if (!exceptionStopped) {
            showToast(cameraView as? Context, code)
        }
        liveStarted = false
        streamState = 0
        // Clearing liveStarted and streamState makes the next URL arrival take the fresh-start
        // branch; the refresh is delayed by 500 ms.
        cameraView?.scheduleRefresh(500L)
    }

    override fun canSwitchCamera(success: Boolean): Boolean {

        // Refuses with a toast and returns false while encoding; otherwise it updates the
        // more-menu's enabled state and returns true.
        if (mBroadcastHelper?.isEncoding == true) {
            showToast(cameraView as Context?, R.string.tip_camera_flash_state_forbidden)
            return false
        }
        val cameraId = mBroadcastHelper?.cameraId
        if (cameraId == null) {
            showToast(cameraView as Context?, R.string.tip_camera_flash_state_fail)
        }
        val enableFlash = Camera.Parameters.FLASH_MODE_TORCH == cameraId
        val presenter = cameraView?.getPresenter(CameraStreamingMoreDialogPresenter::class.java)
        presenter?.setMenuEnabled(enableFlash)
        return true
    }

    fun onStreamUrlReady(speedUpInfo: LiveStreamingSpeedUpInfo) {
        // liveStarted true means a session that startLive began; liveStarted false means a first
        // start that reports, pushes and opens the room.
        if (liveStarted) {
            try {
                if (streamState != 1) {
                    // isFromError picks originUrl, otherwise url; for example, an error-sourced
                    // info pushes to originUrl.
                    val url = if (speedUpInfo.isFromError) speedUpInfo.originUrl else speedUpInfo.url
                    val helper = mBroadcastHelper
                    if (helper != null) {
                        val enableCamera = mCameraViewModel?.streamingEnabled?.value ?: true
                        helper.prepareSession(url, enableCamera)
                    }
                    mBroadcastHelper?.stopPublish()
                }
            } catch (e: Exception) {
                //open failed
                LogFacade.logError(e)
                cameraView?.resetLiveUi()
            }

        } else {
            // 如果是联通网络切换非联通网络，toast提示
            if (speedUpInfo.isFromError && mCameraViewModel?.frontCamera == true) {
                cameraView?.resetLiveUi()
                showToast(cameraView as Context?, R.string.tip_room_streaming_url_unicom_failed)
                return
            }
            val url = if (speedUpInfo.isFromError) speedUpInfo.originUrl else speedUpInfo.url
            // The camera flag is sent as "1" when frontCamera is true and "0" otherwise, with the
            // type fixed to "camera".
            NetworkReporter.getInstance().start(
                cameraView as Context?,
                if (mCameraViewModel?.frontCamera == true) "1" else "0",
                "camera",
                url
            )

            NetworkReporter.getInstance().reportStatus(1)
            // Re-arms state 4 handling for the new session.
            exceptionStopped = false

            try {
                // openRoom runs only if the push started; a throw from either call resets the UI
                // and shows the open-failure toast.
                startPushStream(url)
                openRoom()
            } catch(e: Exception) {
                LogFacade.logError(RuntimeException("开启直播失败 "+if (speedUpInfo.isFromError) "onError" else "onNext" , e))
                cameraView?.resetLiveUi()
                showToast(cameraView as Context?, R.string.tip_room_open_fail)
            }

        }
    }

    private val isConnectivityOk: Boolean
    get() {
        // True only when all three checks pass; for example, roaming with no Wi-Fi available gives
        // false.
        return MobileNetworkUtils.isSupported()
                && MobileNetworkUtils.isRoaming(cameraView as Context?)
                && WifiUtils.isWifiAvailable(cameraView as Context?)
    }


    private fun showReconnectDialog() {
        // The dialog cannot be cancelled, so the user must choose: the left button closes the
        // room, and the right button calls switchStreaming(false), which stops publishing.
        NorrariaAlertDialog.Builder(cameraView as Context?)
            .setImageRes(R.drawable.ic_tip_mobile_network)
            .setTitleRes(R.string.tip_connecting_failed)
            .setLeftButton(R.string.stop_live_,
                object : NorrariaAlertDialog.OnButtonClickListener {
                    override fun onClick(dialog: NorrariaAlertDialog) {
                        dialog.dismiss()
                        closeRoom()
                    }
                })
            .setRightButton(R.string.tip_reconnecting,
                object : NorrariaAlertDialog.OnButtonClickListener {
                    override fun onClick(dialog: NorrariaAlertDialog) {
                        switchStreaming(false)
                        dialog.dismiss()
                    }
                })
            .setCancelable(false)
            .build()
            .show()
    }

    private fun startLive() {
        // Returns silently, leaving liveStarted false, unless both roomInfo and area have values.
        if (mCameraViewModel?.roomInfo?.value == null ||
            mCameraViewModel?.area?.value == null) {
            return
        }
        liveStarted = true

        // When posted from the main thread, EventBus delivers this synchronously to
        // onUpdateStreamingState, which sets streamState to 0 before the stream update is
        // requested.
        EventBus.getDefault().post(ConstIntHolder(5))

        val isFreeUnicom = MobileNetworkUtils.isSupported() && MobileNetworkUtils.isMobileAllowed(cameraView as Context?)
        val model = mCameraViewModel
        if (model != null) {
            // A missing area id is sent as 0.
            val areaV2Id = mCameraViewModel?.area?.value?.areaId ?: 0L
            model.updateStream(roomId, areaV2Id, CarrierUtils.carrierName(isFreeUnicom))
        }
    }

    private fun releaseStreamer() {
        // Acts only while streaming; stopRequested makes the closeResult observer exit, and
        // without room info the process exits at once.
        if (streamState == 1) {
            stopRequested = true
            val socker = cameraView?.getPresenter(CameraStreamingSocketPresenter::class.java)
            socker?.addListener(null)
            if (mCameraViewModel?.isRoomInfoEmpty() == false) {
                mCameraViewModel?.fetchLiveRoomState(roomId)
            } else {
                System.exit(1)
            }
        }
    }

    private fun bindViewModel() {
        // Anchor-task data is shown only when it is non-null and the host is a
        // LiveCameraStreamingActivity; titles load for the screen density bucket, and the luck
        // gift loads for roomId.
        val anchorTask = mCameraViewModel?.getAnchorTaskEntrance()
        if (anchorTask != null) {
            (cameraView as LifecycleOwner?)?.let { owner ->
                anchorTask.observe(owner, Observer { data ->
                    if(data == null) return@Observer
                    (cameraView as? LiveCameraStreamingActivity)?.showAnchorTask(data)
                })
            }
        }
        cameraView?.let {
            mCameraViewModel?.loadTitles(ScreenUtils.getDensityBucket(it as Context))
        }
        mCameraViewModel?.loadLuckGift(roomId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateConnectivityState(event: NetworkChangeEvent) {
        // Ignored while idle. fromState 1 arms a 5-second stop, and fromState 2 or 3 cancels it;
        // for example, loss at 0 s and another at 2 s keep one timer, recovery at 4 s cancels it,
        // and no recovery ends in onBitrateChanged at 5 s.
        if (streamState == 0) {
            return
        }
        when (event.fromState) {
            1 -> {
                if (networkDelaySubscription == null) {
                    networkDelaySubscription = Observable.just("")
                        .delay(5000, TimeUnit.MILLISECONDS)
                        .subscribeOn(SchedulerProvider.ioScheduler())
                        .observeOn(SchedulerProvider.mainScheduler())
                        .subscribe({
                            // Cleared before the idle path so that a later loss can arm a new
                            // timer.
                            networkDelaySubscription = null
                            onBitrateChanged(R.string.tip_stream_stop_by_network_error)
                        }, {
                            ErrorReporter2.report(it)
                        })
                }
                NetworkReporter.getInstance().reportStatus(7)
            }
            2 -> {
                if (networkDelaySubscription != null && !networkDelaySubscription!!.isUnsubscribed) {
                    networkDelaySubscription!!.unsubscribe()
                    networkDelaySubscription = null
                }
                // Moving to state 3 refreshes the preview and restarts live, reporting status 3
                // when the same three checks as isConnectivityOk pass and 2 otherwise.
                if (event.toState == 3) {
                    mBroadcastHelper?.showPreview()
                    if (MobileNetworkUtils.isSupported() &&
                        MobileNetworkUtils.isRoaming(cameraView as Context?) &&
                        WifiUtils.isWifiAvailable(cameraView as Context?)
                    ) {
                        NetworkReporter.getInstance().reportStatus(3)
                    } else {
                        NetworkReporter.getInstance().reportStatus(2)
                    }

                    startLive()
                }
            }
            3 -> {
                if (networkDelaySubscription != null && !networkDelaySubscription!!.isUnsubscribed) {
                    networkDelaySubscription!!.unsubscribe()
                    networkDelaySubscription = null
                }
                if (event.toState == 2) {
                    // Moving to state 2 restarts live only when connectivity checks pass;
                    // otherwise it reports 4 and refreshes the preview only while the live UI is
                    // shown.
                    if (isConnectivityOk) {
                        NetworkReporter.getInstance().reportStatus(5)
                        mBroadcastHelper?.showPreview()
                        startLive()
                    } else {
                        NetworkReporter.getInstance().reportStatus(4)
                        if (cameraView?.isLiveUiShown == true) mBroadcastHelper?.showPreview()
                    }
                }
            }
        }
    }

    companion object
}
