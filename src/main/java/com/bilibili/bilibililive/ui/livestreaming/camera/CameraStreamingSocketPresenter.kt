/*
 * Bridges a room's danmaku socket to the camera streaming host activity. The DanmakuRoomManager
 * for roomId is created on first access and wired up in initGiftView, which makes this presenter
 * its listener; the task, luck gift and notice listeners are added only under the isBiliApp2
 * layout. Socket callbacks then route each event: commands become EventBus posts, a dialog or a
 * bitrate tip on the pusher presenter, while task, luck gift and notice messages go to the
 * activity or to CameraStreamingViewModel. Collaborators are looked up in the host's presenter and
 * view model maps, first by exact class and then by a related class.
 */
package com.bilibili.bilibililive.ui.livestreaming.camera

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.hardware.Camera
import android.support.annotation.WorkerThread
import android.view.ViewGroup
import app.player.ConstIntStringPair
import app.player.DanmakuRoomManager
import app.player.R
import app.player.TraceLogger
import com.bilibili.bilibililive.api.entity.AnchorTaskInfo
import com.bilibili.bilibililive.ui.common.dialog.MessageDialog
import com.bilibili.bilibililive.ui.danmaku.DanmakuPlayer
import com.bilibili.bilibililive.ui.danmaku.handler.CommandMessage
import com.bilibili.bilibililive.ui.danmaku.handler.WishBottleMessage
import com.bilibili.bilibililive.ui.livestreaming.camera.pusher.CameraPusherAdapter
import com.bilibili.bilibililive.ui.livestreaming.camera.viewmodel.CameraStreamingViewModel
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.AnchorLuckGiftMessage
import com.bilibili.bilibililive.ui.livestreaming.giftstatement.bean.AnchorTaskMessage
import com.bilibili.bilibililive.ui.livestreaming.model.StreamLiveNotice
import com.bilibili.bilibililive.ui.livestreaming.util.LayoutStyleUtil
import com.bilibili.bilibililive.ui.livestreaming.util.ObservableValue
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.LiveStreamingBaseViewModel
import org.greenrobot.eventbus.EventBus
import tv.danmaku.android.log.BLog

open class CameraStreamingSocketPresenter(val roomId: Long,
                                          private val portraitLiveData: ObservableValue<Boolean>,
                                          val host: CameraHostActivity) : BaseCameraPresenter(), DanmakuRoomManager.TaskListener, DanmakuRoomManager.DanmuListener, DanmakuRoomManager.LuckGiftListener, DanmakuRoomManager.NoticeListener {

    val mDanmuSocketHelper by lazy {
        DanmakuRoomManager(roomId)
    }

    private var danmakuPlayer: DanmakuPlayer? = null
    /**
     * Holds the last dialog shown by showDialog, so a later WARNING can dismiss it before showing
     * its own.
     */
    private var dialog: MessageDialog? = null

    fun initGiftView(view: ViewGroup) {
        // The portrait flag is read once here; updatePortrait later applies the current value to
        // danmaku visibility.
        mDanmuSocketHelper.attachDanmakuView(view, portraitLiveData.value)
        mDanmuSocketHelper.setDanmuListener(this)
        if (LayoutStyleUtil.isBiliApp2()) {
            mDanmuSocketHelper.setTaskListener(this)
            mDanmuSocketHelper.setLuckGiftListener(this)
            mDanmuSocketHelper.setNoticeListener(this)
            // Unchecked cast: this throws ClassCastException if the helper's danmaku view is not a
            // DanmakuPlayer.
            danmakuPlayer = mDanmuSocketHelper.danmakuView as DanmakuPlayer
            // With only one camera there is nothing to switch to, so the switch control is hidden,
            // but only on a LiveCameraStreamingActivity host.
            if (Camera.getNumberOfCameras() == 1) {
                (host as? LiveCameraStreamingActivity)?.hideCameraSwitch()
            }
        }
    }

    fun addListener(listener: DanmakuRoomManager.DanmuListener?) {
        mDanmuSocketHelper.setDanmuListener(listener)
    }

    fun updatePortrait() {
        mDanmuSocketHelper.setDanmakuVisible(portraitLiveData.value)
    }

    fun start() {
        mDanmuSocketHelper.release()
    }

    fun stop() {
        mDanmuSocketHelper.pause()
    }

    fun release() {
        mDanmuSocketHelper.resume()
    }

    @WorkerThread
    override fun onCommand(commandMessage: CommandMessage?) {
        if (LayoutStyleUtil.isBiliApp2()) {
            // Tracing and debug logging happen only under the isBiliApp2 layout; the dispatch
            // below runs for every layout.
            TraceLogger.getInstance().trace(TAG, "onCommand >>> command = ${commandMessage?.command}\tmessage = ${commandMessage?.message}")
            BLog.d(TAG, commandMessage?.message + " command " + " " + commandMessage?.command)
        }
        // A null message gives a null command and matches no branch. CUT_OFF and ROOM_LOCK post
        // ConstIntStringPair with codes 0 and 1, so subscribers can tell them apart only by the
        // int. PREPARING shows the room-closed tip through the pusher presenter on the UI thread,
        // WARNING opens a dialog, and any other command is dropped.
        when (commandMessage?.command) {
            "CUT_OFF" -> EventBus.getDefault().post(ConstIntStringPair(0, commandMessage.message))
            "ROOM_LOCK" -> EventBus.getDefault().post(ConstIntStringPair(1, commandMessage.message))
            "PREPARING" -> host.runOnUiThread {
                // Tries the exact class key first, then any key that is a subclass or superclass
                // of CameraPusherAdapter, so a presenter registered under a related type is still
                // found.
                val bitratesHandler = host.getPresenters()[CameraPusherAdapter::class.java] as BaseCameraPresenter?
                        ?: host.getPresenters()
                                .filterKeys { CameraPusherAdapter::class.java.isAssignableFrom(it) || it.isAssignableFrom(CameraPusherAdapter::class.java) }
                                .values
                                .firstOrNull()
                                ?.let { it as CameraPusherAdapter }

                // When no pusher presenter is registered, the error is only logged, and the safe
                // cast below skips the tip.
                if (bitratesHandler !is CameraPusherAdapter) {
                    BLog.e("IllegalStateException ${CameraPusherAdapter::class.java.name} was not injected !")
                }
                (bitratesHandler as? CameraPusherAdapter)
                        ?.onBitrateChanged(R.string.tip_room_closed)
            }

            "WARNING" -> showDialog(commandMessage.message)
        }
    }

    /**
     * Runs on the UI thread and does nothing if the host is finishing, so no dialog is attached to
     * a closing activity; at most one dialog from this presenter is showing at a time.
     */
    private fun showDialog(string: String) {
        host.runOnUiThread {
            if (!host.isFinishing) {
                if (dialog?.isShowing == true) {
                    dialog?.dismiss()
                }
                dialog = MessageDialog(host, string).apply {
                    show()
                }
            }
        }
    }

    /**
     * Shows the task data when message and data are both non-null. Then, on every call, it
     * observes the view model's anchor task entrance with the host as lifecycle owner, so each
     * call adds another TaskInfoObserver.
     */
    override fun onAnchorTask(message: AnchorTaskMessage?) {
        message?.run {
            data?.run {
                (host as? LiveCameraStreamingActivity)?.showAnchorTask(this)
            }
        }
        val viewModel = host.getViewModels()[CameraStreamingViewModel::class.java] as LiveStreamingBaseViewModel?
                ?: host.getViewModels().filterKeys { CameraStreamingViewModel::class.java.isAssignableFrom(it) || it.isAssignableFrom(CameraStreamingViewModel::class.java) }
                        .values
                        .firstOrNull()
                        ?.let { it as CameraStreamingViewModel }
        if (viewModel !is CameraStreamingViewModel) {
            BLog.e("IllegalStateException ${CameraStreamingViewModel::class.java.name} was not injected !")
        }
        val taskInfo = (viewModel as? CameraStreamingViewModel)?.getAnchorTaskEntrance()
        // The host is cast to LifecycleOwner without a check, so this throws ClassCastException if
        // it is not one.
        taskInfo?.observe(host as LifecycleOwner, TaskInfoObserver(taskInfo, this))
    }

    /**
     * Posts to the UI thread, then stores non-null data in the view model's luckGiftMessage; a
     * missing view model is only logged.
     */
    override fun onAnchorLuckGift(message: AnchorLuckGiftMessage?) {
        host.runOnUiThread {
            message?.run {
                data?.run {
                    val viewModel = host.getViewModels()[CameraStreamingViewModel::class.java] as LiveStreamingBaseViewModel?
                            ?: host.getViewModels().filterKeys { CameraStreamingViewModel::class.java.isAssignableFrom(it) || it.isAssignableFrom(CameraStreamingViewModel::class.java) }
                                    .values
                                    .firstOrNull()
                                    ?.let { it as CameraStreamingViewModel }
                    if (viewModel !is CameraStreamingViewModel) {
                        BLog.e("IllegalStateException ${CameraStreamingViewModel::class.java.name} was not injected !")
                    }
                    (viewModel as? CameraStreamingViewModel)?.luckGiftMessage?.apply {
                        value = data
                    }
                }
            }
        }
    }

    /**
     * Null notices and hosts other than LiveCameraStreamingActivity are ignored; the notice is
     * shown from the UI thread.
     */
    override fun onStreamNotice(notice: StreamLiveNotice?) {
        host.runOnUiThread {
            notice?.run { (host as? LiveCameraStreamingActivity)?.showStreamNotice(this) }
        }
    }

    /**
     * Forwarded straight to the host on the calling thread, with no runOnUiThread hop.
     */
    override fun onViewerCount(onlineCount: Int) {
        host.updateOnlineCount(onlineCount)
    }

    /**
     * Each emitted value is cast to AnchorTaskInfo, throwing ClassCastException for any other
     * type; non-null values update the task info on a LiveCameraStreamingActivity host.
     */
    class TaskInfoObserver<T>(private val liveData: LiveData<*>, private val presenter: CameraStreamingSocketPresenter) : Observer<T> {
        override fun onChanged(t: T?) {
            val taskInfo = t as AnchorTaskInfo?
            taskInfo?.run {
                (presenter.host as? LiveCameraStreamingActivity)?.updateAnchorTaskInfo(this)
            }
        }
    }

    /**
     * Runs only under the isBiliApp2 layout: finds WishBottleController with the same
     * exact-then-related lookup and passes the message on, null included.
     */
    override fun onPlayerEvent(wishBottleMessage: WishBottleMessage?) {
        if (LayoutStyleUtil.isBiliApp2()) {
            val wishBottlePresenter = host.getPresenters()[WishBottleController::class.java] as BaseCameraPresenter?
                    ?: host.getPresenters().filterKeys { WishBottleController::class.java.isAssignableFrom(it) || it.isAssignableFrom(WishBottleController::class.java) }
                            .values
                            .firstOrNull()
                            ?.let { it as WishBottleController }
            if (wishBottlePresenter !is WishBottleController) {
                BLog.e("IllegalStateException ${WishBottleController::class.java.name} was not injected !")
            }
            (wishBottlePresenter as? WishBottleController)
                    ?.onBroadcastReceived(wishBottleMessage)
        }
    }

    companion object {
        private const val TAG = "CameraStreamingSocketPresenter"
    }
}
