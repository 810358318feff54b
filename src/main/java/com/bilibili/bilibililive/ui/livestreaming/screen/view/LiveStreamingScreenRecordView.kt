/*
 * Runs a screen-capture live stream: it reacts to CDN speed-up results, gets a MediaProjection,
 * and passes it with the RTMP URL to a lazily built LiveRecorder. Streaming-state events from the
 * event bus become toasts, view-model updates and room closing. Anchor-task and lucky-gift
 * callbacks from the stream controller are posted to the handler before they touch the dialog or
 * the view model. The constructor registers streaming mode 2 and the view-model observers, and
 * releaseResources undoes both, so it must run when the view is done to drop the forever observer,
 * stop the projection and unregister the mode.
 */
package com.bilibili.bilibililive.ui.livestreaming.screen.view

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.media.projection.MediaProjection
import android.os.Build
import android.support.annotation.UiThread

import app.player.NetworkMonitor
import app.player.ConstIntHolder
import app.player.DanmakuRoomManager
import app.player.DialogUtils
import app.player.LiveRecorder
import app.player.MediaProjectionUtils
import app.player.NetworkReporter
import app.player.ReportFlagEvent
import app.player.ResourceIds3
import app.player.StreamingModeRegistry
import app.player.TimeFormat

import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomStartLiveInfo
import com.bilibili.bilibililive.api.entity.LiveStreamingSpeedUpInfo
import com.bilibili.bilibililive.ui.common.dialog.AnchorTaskDialog
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.AnchorLuckGiftMessage
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.AnchorTaskMessage
import com.bilibili.bilibililive.ui.livestreaming.home.StreamingHomeForMainActivity
import com.bilibili.bilibililive.ui.livestreaming.screen.LiveScreenRecordActivity


import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import tv.danmaku.android.log.BLog

class LiveStreamingScreenRecordView(screenActivity: LiveScreenRecordActivity, roomInfoV2: LiveStreamingRoomInfoV2) : BaseLiveScreenRecordView(screenActivity, roomInfoV2), DanmakuRoomManager.TaskListener, DanmakuRoomManager.LuckGiftListener, AnchorTaskDialog.OnLookOverListener {

    /**
     * Kept so releaseResources can remove the same observer instance that was registered with
     * observeForever, which has no lifecycle owner to detach it.
     */
    private var speedUpLiveData: Observer<LiveStreamingSpeedUpInfo>? = null
    /**
     * Held only so releaseResources can stop the projection that drove the recording.
     */
    private var mediaProjection: MediaProjection? = null
    /**
     * Created on the first anchor-task message; later messages only replace its data.
     */
    private var dialog: AnchorTaskDialog? = null

    /**
     * Built on the first read of value, using the quality the base view holds at that moment;
     * later bitrate changes go through updateQuality. Any method that reads value, even
     * stopStreaming or pauseStreaming, builds the recorder if it does not exist yet.
     */
    private val recorderLazy = lazy { LiveRecorder(screenActivity, quality) }

    /**
     * Only sent out when registerCallback runs, so setReportFlag must be called before it.
     */
    private var reportFlag: Boolean = false

    init {
        // Paired with unregister(2) in releaseResources; the two must stay matched.
        StreamingModeRegistry.register(2)
        observeViewModel()
        // Lets the stream controller call onAnchorTask and onAnchorLuckGift, which both post their
        // work to the handler.
        streamController.setTaskListener(this)
        streamController.setLuckGiftListener(this)
    }

    override fun observeViewModel() {
        super.observeViewModel()
        speedUpLiveData = Observer { this.handleSpeedUpInfo(it) }
        speedUpLiveData?.let { viewModel?.speedUpInfo?.observeForever(it) }
    }

    /**
     * Picks between retargeting a running stream and switching CDN. With a running live, an error
     * result passes originUrl with isBanUnicom true, and a normal result passes url with false.
     * With no running live the flag is inverted: error gives originUrl with false, and normal
     * gives url with true. Null info or a finishing activity is ignored.
     */
    private fun handleSpeedUpInfo(info: LiveStreamingSpeedUpInfo?) {
        if (activity?.isFinishing != true) {
            if (info != null) {
                if (isLiveRunning()) {
                    if (info.isFromError) {
                        startStreamingWithUrl(info.originUrl, true)
                    } else {
                        startStreamingWithUrl(info.url, false)
                    }
                } else {
                    if (info.isFromError) {
                        switchCdnUrl(info.originUrl, false)
                    } else {
                        switchCdnUrl(info.url, true)
                    }
                }
            }
        }
    }

    @UiThread
    override fun onAnchorTask(message: AnchorTaskMessage?) {
        unmuteMicrophone()
        handler.post {
            // A null message or null data does nothing; an already showing dialog only gets new
            // data and is not shown again.
            message?.data?.let { anchorTaskInfo ->
                if (dialog == null) {
                    dialog = AnchorTaskDialog(context, anchorTaskInfo)
                    dialog?.setOnLookOverListener(this)
                } else {
                    dialog?.setTaskData(anchorTaskInfo)
                }
                if (dialog?.isShowing != true) {
                    dialog?.let {
                        DialogUtils.showDialog(it, true)
                        it.show()
                    }
                }
            }
        }

    }

    private fun switchCdnUrl(url: String, isBanUnicom: Boolean) {
        BLog.d("LiveStreamingScreenRecordView", "cdn speed up " + isBanUnicom + ", url = " + url)
        // Recording starts when isBanUnicom is true or the device is not on mobile data. For
        // example, isBanUnicom false on mobile data dismisses the progress dialog and shows the
        // failure toast instead.
        if (isBanUnicom || !isMobileConnected()) {
            showMessageDialog(url)
            startRecordWithProjection(url)
        } else {
            activity?.dismissProgressDialog()
            showToast(ResourceIds3.StringRes2.tip_room_streaming_url_unicom_failed)
        }
    }

    /**
     * Shows no dialog: it starts the network reporter with type "1" on mobile data and "0"
     * otherwise, tagged "screen" with the URL, and then reports status 1.
     */
    private fun showMessageDialog(url: String) {
        val netType = "0"
        NetworkReporter.getInstance().start(BiliContext.application, if (isMobileConnected()) "1" else netType, "screen", url)
        NetworkReporter.getInstance().reportStatus(1)
    }

    private fun startRecordWithProjection(rtmpUrl: String) {
        // A local var, so the delayed lambda below can capture it and reassign it.
        var projection = viewModel?.screenRecorder?.projection
        if (projection == null) {
            BLog.d("LiveStreamingScreenRecordView", "mediaProjection is null")
            // retry once the screen capture permission result is available
            handler.postDelayed({
                // After 700 ms the projection is rebuilt from the screen recorder's stored result
                // code and intent; if that still gives null, nothing is retried again.
                if (projection == null) {
                    projection = viewModel?.screenRecorder?.let { MediaProjectionUtils.getMediaProjection(BiliContext.application!!, it.resultCode, it.intent) }
                    if (projection != null) {
                        onProjectionStarted(projection, rtmpUrl)
                    }
                }
            }, 700)
        } else {
            BLog.d("LiveStreamingScreenRecordView", "mediaProjection is no null")
            onProjectionStarted(projection, rtmpUrl)
        }
    }

    /**
     * Stores the projection for releaseResources and sets the viewer-count flag in the view model.
     * prepareFile must run before startStreaming so the recorder has the URL and orientation. An
     * exception from either call shows the open-failure toast and clears the progress dialog.
     */
    override fun onProjectionStarted(projection: MediaProjection?, rtmpUrl: String) {
        super.onProjectionStarted(projection, rtmpUrl)
        mediaProjection = projection
        BLog.d("LiveStreamingScreenRecordView", "start record")
        viewModel?.getComputeSeeUsers()?.setValue(true)
        unmuteMicrophone()
        try {
            activity?.showProgressDialog(ResourceIds3.StringRes2.tip_room_opening)
            recorderLazy.value.prepareFile(rtmpUrl, isPortrait)
            recorderLazy.value.startStreaming(projection)
        } catch (e: Exception) {
            showToast(ResourceIds3.StringRes2.tip_room_open_fail)
            activity?.dismissProgressDialog()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateStreamingState(updateStreamingStateEvent: ConstIntHolder) {
        // Events are ignored unless pendingFlag is true; after that the progress dialog is
        // dismissed for every code. Codes 0 and 2 report connection 0 and 2, while 1 and 3 both
        // report 1. Unlisted codes such as 5 change nothing beyond the dismissed dialog.
        if (viewModel?.pendingFlag?.value == true) {
            activity?.dismissProgressDialog()
            when (updateStreamingStateEvent.value) {
                0 -> {
                    viewModel?.liveStateChange?.setValue(updateStreamingStateEvent.value)
                    NetworkReporter.getInstance().reportConnection(0)
                }
                1 -> {
                    val monitor = NetworkMonitor.getInstance()
                    // The free-traffic toast is chosen when the monitor reports mobile while wifi
                    // is also connected. On success the danmaku view also gets the online count
                    // and the room's lucky-gift data is loaded.
                    if (monitor.isMobile && isWifiConnected()) {
                        showToast(ResourceIds3.StringRes2.tip_free_room_open_success)
                    } else {
                        showToast(ResourceIds3.StringRes2.tip_room_open_success)
                    }
                    NetworkReporter.getInstance().reportConnection(1)
                    updateDanmaku(roomInfo.online)
                    viewModel?.liveStateChange?.setValue(updateStreamingStateEvent.value)
                    reportRoomId()
                }
                2 -> {
                    showToast(ResourceIds3.StringRes2.tip_unable_to_connect_server)
                    viewModel?.liveStateChange?.setValue(updateStreamingStateEvent.value)
                    closeRoom()
                    NetworkReporter.getInstance().reportConnection(2)
                }
                3 -> {
                    val reportMonitor = NetworkMonitor.getInstance()
                    if (reportMonitor.isMobile && isWifiConnected()) {
                        showToast(ResourceIds3.StringRes2.tip_free_room_open_success)
                    } else {
                        showToast(ResourceIds3.StringRes2.tip_back_on_streaming)
                    }
                    viewModel?.liveStateChange?.setValue(updateStreamingStateEvent.value)
                    setStartReconnect(false)
                    NetworkReporter.getInstance().reportConnection(1)
                }
                // The isNeedRestart guard is set before closing, so repeated code-4 events close
                // the room only once.
                4 -> if (!isNeedRestart) {
                    setNeedRestart(true)
                    viewModel?.liveStateChange?.setValue(updateStreamingStateEvent.value)
                    showToast(ResourceIds3.StringRes2.tip_room_exception_fail)
                    closeRoom()
                }
                6 -> {
                    viewModel?.liveStateChange?.setValue(updateStreamingStateEvent.value)
                    showConnectFailedDialog()
                }
            }
        } else {
            BLog.d("LiveStreamingScreenRecordView", "no live")
        }
    }

    override fun closeRoom() {
        super.closeRoom()
    }

    /**
     * Only registers an observer tied to the activity's lifecycle that shows each non-null
     * anchor-task entrance in the danmaku view; with no activity, nothing is observed.
     */
    private fun unmuteMicrophone() {
        val ativity = activity
        if (ativity != null) {
            viewModel?.getAnchorTaskEntrance()?.observe(ativity, Observer { taskInfo ->
                if (taskInfo != null) {
                    danmakuView.showAnchorTask(taskInfo)
                }
            })
        }
    }

    private fun reportRoomId() {
        // Runs only after the stream reports code 1, using the current room id.
        viewModel?.loadLuckGift(roomInfo.room_id)
    }

    override fun onAnchorLuckGift(message: AnchorLuckGiftMessage?) {
        handler.post {
            message?.data?.let {
                viewModel?.luckGiftMessage?.setValue(it)
            }
        }
    }

    /**
     * Returns early when isBanUnicom is set on mobile data. Otherwise it points the recorder at
     * the new URL, stops the current recording and sets the screen-recording flag. An exception is
     * only logged and leaves the flag unset.
     */
    private fun startStreamingWithUrl(url: String, isBanUnicom: Boolean) {
        if (isBanUnicom && isMobileConnected()) return
        try {
            recorderLazy.value.prepareFile(url, isPortrait)
            recorderLazy.value.stopRecording()
            viewModel?.getScreenRecordingFlag()?.setValue(true)
        } catch (e: Exception) {
            BLog.e("LiveStreamingScreenRecordView", e.message)
        }

    }

    override fun onStartLiveSuccess(startLiveInfo: LiveStreamingRoomStartLiveInfo) {
        startLive(startLiveInfo)
    }

    override fun stopStreaming(reason: Int) {
        BLog.d("LiveStreamingScreenRecordView", "stopStreaming")
        // The recorder is resumed before closing unless a restart is pending; the close-success
        // message is then shown.
        if (!isNeedRestart) {
            recorderLazy.value.resume()
        }
        stopLiveStream(ResourceIds3.StringRes2.tip_room_close_success)
    }

    override fun pauseStreaming() {
        recorderLazy.value.pause()
    }

    /**
     * True restarts through startStreaming; false stops recording and only logs failures. onRetry
     * uses the false path.
     */
    override fun onResumeLive(status: Boolean) {
        if (status) {
            startStreaming()
        } else {
            try {
                recorderLazy.value.stopRecording()
            } catch (e: Exception) {
                BLog.e("LiveStreamingScreenRecordView", e.message)
            }

        }
    }

    override fun onContinueStream() {
        recorderLazy.value.prepareAndStartFile()
    }

    override fun onRetry() {
        onResumeLive(false)
    }

    override fun onStreamEnded() {
        // The intent carries the peak online count and the formatted live time. It is both set as
        // the activity result and started in a new task.
        val intent = Intent(activity, StreamingHomeForMainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("is_show_liveinfo", true)
        intent.putExtra("max_onlines", danmakuView.maxOnLines)
        intent.putExtra("live_times", TimeFormat.formatSeconds(danmakuView.liveTimeInSeconds))
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.startActivity(intent)
    }

    /**
     * The value goes straight to setBitrate, which builds the recorder if none exists yet.
     */
    fun updateQuality(quality: Int) {
        recorderLazy.value.setBitrate(quality)
    }

    fun setReportFlag(reportFlag: Boolean) {
        this.reportFlag = reportFlag
    }

    fun registerCallback() {
        EventBus.getDefault().post(ReportFlagEvent(reportFlag))
        danmakuView.updateReportFlag(reportFlag)
    }

    override fun onLookOver() {
        danmakuView.onLookOverTask()
    }

    /**
     * Removes the forever observer and drops the dialog. The projection is stopped only on API 21
     * and up, where MediaProjection exists, and the mode registered in init is unregistered.
     */
    override fun releaseResources() {
        super.releaseResources()
        speedUpLiveData?.let { viewModel?.speedUpInfo?.removeObserver(it) }
        dialog?.cancelDismiss()
        dialog = null
        if (mediaProjection != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaProjection?.stop()
            }
            mediaProjection = null
        }
        StreamingModeRegistry.unregister(2)
    }


}
