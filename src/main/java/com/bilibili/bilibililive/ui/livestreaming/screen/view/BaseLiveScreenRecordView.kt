package com.bilibili.bilibililive.ui.livestreaming.screen.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.media.projection.MediaProjection
import android.os.Handler
import android.os.Looper

import app.player.CarrierUtils
import app.player.DanmakuRoomManager
import app.player.MobileNetworkUtils
import app.player.NetworkMonitor
import app.player.ResourceIds3
import app.player.ToastHelper

import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomStartLiveInfo
import com.bilibili.bilibililive.ui.common.dialog.NorrariaAlertDialog
import com.bilibili.bilibililive.ui.livestreaming.screen.LiveScreenRecordActivity
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.LiveScreenRecordViewModel

import org.greenrobot.eventbus.EventBus

/**
 * The screen stream of the screen-record screen: it holds the room, the screen's view model, the
 * room's danmaku socket (streamController) and what the anchor sees of the room (danmakuView). The
 * start-live answer goes to onStartLiveSuccess, whose push address (the rtmp server and code) is
 * asked a faster address for through the view model (speedUpInfo); closing stops the streamer and
 * the live at the API (the view model's stop-live call), whose answer ends the stream. The
 * subclass drives the recorder and hears the streaming service's states on the event bus.
 */
abstract class BaseLiveScreenRecordView(screenActivity: LiveScreenRecordActivity, protected val roomInfo: LiveStreamingRoomInfoV2) {

    protected var activity: LiveScreenRecordActivity? = screenActivity
        private set

    protected val context: Context?
        get() = activity

    protected val handler = Handler(Looper.getMainLooper())

    protected val viewModel: LiveScreenRecordViewModel = ViewModelProviders.of(screenActivity).get(LiveScreenRecordViewModel::class.java)

    protected val streamController = DanmakuRoomManager(roomInfo.room_id)

    protected val danmakuView = ScreenRecordDanmakuView()

    /** The quality picked on the screen (0 to 2, 1 unless picked). */
    protected val quality: Int
        get() = viewModel.liveCode.value ?: 1

    /** The screen's orientation (the view model's streamingEnabled mirrors it). */
    protected val isPortrait: Boolean
        get() = viewModel.streamingEnabled.value ?: true

    private var liveRunning = false
    private var needRestart = false
    private var startReconnect = false
    private var closeMessage = ResourceIds3.StringRes2.tip_room_close_success

    protected val isNeedRestart: Boolean
        get() = needRestart

    init {
        EventBus.getDefault().register(this)
    }

    protected open fun observeViewModel() {
        val owner = activity ?: return
        viewModel.startLiveInfo.observe(owner, Observer { it?.let(::onStartLiveSuccess) })
        // the stop-live answer: the live is closed
        viewModel.closeResult.observe(owner, Observer {
            showToast(closeMessage)
            onStreamEnded()
        })
    }

    abstract fun onStartLiveSuccess(startLiveInfo: LiveStreamingRoomStartLiveInfo)

    /** The push address (the rtmp server and code), or a faster one where the answer asks for it. */
    protected fun startLive(startLiveInfo: LiveStreamingRoomStartLiveInfo) {
        viewModel.pendingFlag.value = true
        viewModel.requestSpeedUp(startLiveInfo.rtmp?.newLink, startLiveInfo.fullUrl, false, startLiveInfo.isNeedSeepUp, false)
    }

    /** Asks the room's push address again, for the stream running on (its change arrives as speedUpInfo). */
    protected fun startStreaming() {
        val isFree = MobileNetworkUtils.isSupported() && MobileNetworkUtils.isMobileAllowed(BiliContext.application)
        viewModel.updateStream(roomInfo.room_id, viewModel.area.value?.areaId ?: 0L, CarrierUtils.carrierName(isFree))
    }

    open fun onProjectionStarted(projection: MediaProjection?, rtmpUrl: String) {
        liveRunning = true
    }

    protected fun isLiveRunning(): Boolean = liveRunning

    /** The stream is up: the room's danmaku connects, its online count counts from here. */
    protected fun updateDanmaku(online: Int) {
        danmakuView.updateOnline(online)
        viewModel.loadDanmuConfig(roomInfo.room_id, streamController)
    }

    open fun closeRoom() {
        stopStreaming(0)
    }

    abstract fun stopStreaming(reason: Int)

    /** Stops the live at the API; its answer shows the message and ends the stream. */
    protected fun stopLiveStream(message: Int) {
        liveRunning = false
        viewModel.pendingFlag.value = false
        closeMessage = message
        viewModel.fetchLiveRoomState(roomInfo.room_id)
    }

    abstract fun pauseStreaming()

    abstract fun onResumeLive(status: Boolean)

    abstract fun onContinueStream()

    abstract fun onRetry()

    abstract fun onStreamEnded()

    protected fun setNeedRestart(needRestart: Boolean) {
        this.needRestart = needRestart
    }

    protected fun setStartReconnect(startReconnect: Boolean) {
        this.startReconnect = startReconnect
    }

    /** The stream could not go on: stop the live, or reconnect (onRetry). */
    protected fun showConnectFailedDialog() {
        val owner = activity ?: return
        NorrariaAlertDialog.Builder(owner)
                .removeImage()
                .setTitleRes(ResourceIds3.StringRes2.tip_connecting_failed)
                .setLeftButton(ResourceIds3.StringRes2.stop_live_) { dialog ->
                    dialog.dismiss()
                    closeRoom()
                }
                .setRightButton(ResourceIds3.StringRes2.tip_reconnecting) { dialog ->
                    dialog.dismiss()
                    setStartReconnect(true)
                    onRetry()
                }
                .setCancelable(false)
                .build()
                .show()
    }

    protected fun isMobileConnected(): Boolean = NetworkMonitor.getInstance().isMobile

    protected fun isWifiConnected(): Boolean = NetworkMonitor.getInstance().isWifi

    protected fun showToast(resId: Int) {
        ToastHelper.showShort(BiliContext.application, resId)
    }

    open fun releaseResources() {
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
        streamController.release()
        activity = null
    }
}
