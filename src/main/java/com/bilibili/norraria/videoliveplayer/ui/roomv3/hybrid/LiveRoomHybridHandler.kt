/*
 * Connects a live-room hybrid web panel to the room's native view models. createBridge builds the
 * DispatchParams given to the hybrid dispatcher: a screen-mode code, a map of reporting
 * parameters, a JS bridge module factory keyed "live_room_half", the URI callback and the shared
 * callbackHolder. Callbacks from the web side arrive through LivePanelCallbackProxy and become
 * events posted on the root view model or writes to child view models; they are ignored once the
 * activity is finishing. In the other direction, screen-mode changes and socket commands go out
 * through callbackHolder, and CmdPayloadEvent items from the room's Rx subject are forwarded to
 * the bridge that createBridge made most recently.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid

import android.arch.lifecycle.Observer
import android.net.Uri
import android.support.v4.app.FragmentActivity
import app.player.LiveLog
import app.player.LiveHybridUriDispatcher
import app.player.UriCallback
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.CmdPayloadEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.EmptyNotice
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.EmptyPayload
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.EmptyState
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.LevelEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.LiveRoomUpdateWalletEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.MessageArgsEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.SourceMasterInfo
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getAnchorUid
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getRoomId
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomRootViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.animation.LiveRoomAnimViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.lottery.box.LiveLotteryBoxViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.LiveRoomPlayerViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.sp.LiveRoomSPPlayerViewModel
import com.bilibili.bililive.videoliveplayer.ui.roomv3.user.LiveRoomUserViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.user.card.LiveRoomCardViewModel
import com.bilibili.norraria.videoliveplayer.report.LiveVisitIdHelper
import com.bilibili.common.webview.js.JsBridgeModuleFactory
import rx.functions.Action1
import tv.danmaku.android.log.BLog

class LiveRoomHybridHandler(
        private val activity: FragmentActivity,
        private val rootViewModel: LiveRoomRootViewModel
) {

    /**
     * Shared by every bridge built here and by the panel listeners. It is declared before the init
     * block, so it is already set if the screen-mode observer fires during construction.
     */
    private val callbackHolder = LiveHybridUriDispatcher.ObserverHub()
    /**
     * Holds the latest result of createBridge. Until the first call it is null, and payloads from
     * subscribeToRxData are dropped.
     */
    private var jsBridge: LiveHybridUriDispatcher.DispatchParams? = null

    init {
        rootViewModel.roomData.screenMode.observe(activity, "LiveRoomHybridParamV3", Observer<PlayerScreenMode> { this.onScreenModeChanged(it) })
        subscribeToRxData()
    }

    /**
     * Any non-null screen mode sends the same status 1 to the hub, whatever the mode is. A null
     * value sends nothing.
     */
    private fun onScreenModeChanged(it: PlayerScreenMode?) {
        if (it != null) {
            callbackHolder.dispatchStatus(1)
        }
    }

    /**
     * Error handler for the CmdPayloadEvent subscription. It logs only when level 1 is enabled. If
     * building the message throws, that failure is logged and an empty message is written under
     * the "mainRxData" tag.
     */
    private object RxErrorLogger : Action1<Throwable> {
        override fun call(t: Throwable) {
            if (LiveLog.isLevelEnabled(1)) {
                val msg = try {
                    "handle ${CmdPayloadEvent::class.java.simpleName} onerror:" + t.message
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.e("mainRxData", msg ?: "")
            }
        }
    }

    /**
     * Both helpers read screenMode.value and pkInfo.value with !!, so the room data must already
     * hold a screen mode and PK info, or this call throws. Each call makes a new proxy and
     * factory, and the result replaces jsBridge so later socket payloads go to it.
     */
    fun createBridge(): LiveHybridUriDispatcher.DispatchParams {
        val screenMode = getScreenModeCode()
        val params = buildReportParams()
        val bridge = buildBridgeMap()
        val extraData = LiveHybridUriDispatcher.DispatchParams(screenMode, uriListener, params, bridge, callbackHolder)
        this.jsBridge = extraData
        return extraData
    }

    /**
     * Handles the outcome of a web panel URI: success locks the player orientation and failure
     * unlocks it. Each path catches any exception from the view model lookups and logs it only
     * when level 1 is enabled.
     */
    private val uriListener = object : UriCallback {

        override fun onSuccess(uri: Uri?) {
            try {
                rootViewModel.getViewModel<LiveRoomPlayerViewModel>(LiveRoomPlayerViewModel::class.java).playerEvents.setValueSafely(MessageArgsEvent("BasePlayerEventLockOrientation"))
                // Shares the try block with the lock event, so a throw from the lookup above skips
                // the pip update.
                handlePipOn(uri)
            } catch (e: Exception) {
                if (LiveLog.isLevelEnabled(1)) {
                    BLog.e("LiveRoomHybridParamV3", "requestLock()", e)
                }
            }

        }

        override fun onFailure(uri: Uri?) {
            try {
                rootViewModel.getViewModel<LiveRoomPlayerViewModel>(LiveRoomPlayerViewModel::class.java).playerEvents.setValueSafely(MessageArgsEvent("BasePlayerEventUnlockOrientation"))
                handlePipOff(uri)
                // Runs after handlePipOff. The two act only on the hybrid_biz values "pip" and
                // "live_mecha" respectively, so at most one of them changes state for a given URI.
                enableMechaAnim(uri)
            } catch (e: Exception) {
                if (LiveLog.isLevelEnabled(1)) {
                    BLog.e("LiveRoomHybridParamV3", "requestUnLock", e)
                }
            }

        }
    }

    /**
     * 当hybrid_biz=live_mecha参数时候，将bossAnimNeedShow设为true
     */
    private fun enableMechaAnim(uri: Uri?) {
        if ("live_mecha" == uri?.getQueryParameter("hybrid_biz")) {
            rootViewModel.getViewModel<LiveRoomAnimViewModel>(LiveRoomAnimViewModel::class.java).bossAnimNeedShow.value = true
        }
    }

    /**
     * Receives panel events from LivePanelCallbackProxy. Every handler returns early while the
     * activity is finishing, then maps the event onto a root event or a child view model.
     */
    private val roomActionListener = object : LivePanelCallbackProxy.PanelCallback {

        override fun onPrepared() {
            if (activity.isFinishing) return
            rootViewModel.postEvent(EmptyNotice())
        }

        override fun onSizeChanged(round: Int, status: Int) {
            if (activity.isFinishing) return
            rootViewModel.getViewModel<LiveLotteryBoxViewModel>(LiveLotteryBoxViewModel::class.java).updateGoldBoxRoundStatus(round, status)
        }

        override fun onVisibilityChanged(hide: Boolean) {
            if (activity.isFinishing) return
            // The stored flag is the inverse of hide: hide=true stores false, and hide=false
            // stores true.
            rootViewModel.getViewModel<LiveRoomAnimViewModel>(LiveRoomAnimViewModel::class.java).bossAnimNeedShow.value = !hide
        }

        override fun onProgress(level: Int) {
            if (activity.isFinishing) return
            rootViewModel.postEvent(LevelEvent(level))
        }

        override fun onTimeUpdate(uid: Long, duration: Long) {
            if (activity.isFinishing) return
            rootViewModel.getViewModel<LiveRoomCardViewModel>(LiveRoomCardViewModel::class.java).loadUserCardInfo(uid, "h5", null, duration)
        }

        override fun onFinish() {
            if (activity.isFinishing) return
            rootViewModel.getViewModel<LiveRoomSPPlayerViewModel>(LiveRoomSPPlayerViewModel::class.java).setLastCid(0)
        }

        override fun onRefresh() {
            if (activity.isFinishing) return
            rootViewModel.getViewModel<LiveRoomUserViewModel>(LiveRoomUserViewModel::class.java).getShowRenewCardInBoxData().value = true
        }

        override fun onResume() {
            if (activity.isFinishing) return
            rootViewModel.getViewModel<LiveRoomPlayerViewModel>(LiveRoomPlayerViewModel::class.java).showInputDanmuPanel.setValue("panel_medal")
        }

        override fun onFullScreenChanged(fullScreen: Boolean) {
            if (activity.isFinishing) return
            // fullScreen=true posts SourceMasterInfo("from_boss"), and false posts it with an
            // empty string.
            val from = if (fullScreen) "from_boss" else ""
            rootViewModel.postEvent(SourceMasterInfo(from))
        }

        override fun onSocketCommands(filter: Int, commands: List<String>) {
            if (activity.isFinishing) return
            // Unlike CmdPayloadEvent items, these commands go through callbackHolder rather than
            // jsBridge, and the filter value is passed on unchanged.
            callbackHolder.dispatchSocketCommands(filter, commands)
        }
    }

    private fun handlePipOn(uri: Uri?) = setPipUser(uri, true)

    private fun handlePipOff(uri: Uri?) = setPipUser(uri, false)

    /**
     * A null URI or a missing hybrid_biz becomes "", which matches nothing. Only "pip" updates the
     * panel-showing flag, to true from onSuccess and to false from onFailure.
     */
    private fun setPipUser(uri: Uri?, onPip: Boolean) {
        val biz = uri?.getQueryParameter("hybrid_biz") ?: ""
        if ("pip" == biz) {
            rootViewModel.getViewModel<LiveRoomUserViewModel>(LiveRoomUserViewModel::class.java).setIsPanelShowing(onPip)
        }
    }

    private val lockListener = object : LivePanelCallbackProxy.PanelDismissCallback {
        override fun onDismiss() {
            if (activity.isFinishing) return
            // The wallet reload is posted before EmptyState, so observers receive them in that
            // order.
            rootViewModel.postEvent(LiveRoomUpdateWalletEvent(reload = true))
            rootViewModel.postEvent(EmptyState())
        }
    }

    @Suppress("CheckResult")
    private fun subscribeToRxData() {
        // The filter makes the cast always succeed. Each CmdPayloadEvent's cmd and payload go to
        // the current jsBridge, and errors go to RxErrorLogger.
        rootViewModel.roomData.mainRxData.subject
                .filter { CmdPayloadEvent::class.java.isInstance(it) }
                .cast(CmdPayloadEvent::class.java)
                .subscribe(Action1 { jsBridge?.dispatchNativeSocketReceived(it.cmd, it.payLoad) }, RxErrorLogger)
    }

    /**
     * Maps the screen mode to a code: LANDSCAPE gives 2, VERTICAL_FULLSCREEN gives 3 and anything
     * else gives 1. A null mode throws because of !!.
     */
    private fun getScreenModeCode() = when (rootViewModel.roomData.screenMode.value!!) {
        PlayerScreenMode.LANDSCAPE -> 2
        PlayerScreenMode.VERTICAL_FULLSCREEN -> 3
        else -> 1
    }

    /**
     * All values are strings. "scene" repeats getScreenModeCode, so landscape gives "2".
     */
    private fun buildReportParams(): Map<String, String> {
        val roomData = rootViewModel.roomData
        val params = HashMap<String, String>()
        params["scene"] = getScreenModeCode().toString()
        params["anchorId"] = roomData.getAnchorUid().toString()
        val anchorInfo = roomData.anchorInfo.value
        val anchorUserName = anchorInfo?.baseInfo?.uName
        // A missing anchor info or name yields the text "null" here, because toString on a null
        // reference returns it.
        params["anchorUserName"] = anchorUserName.toString()
        params["dataBehaviorId"] = roomData.roomParam.dataBehaviorId
        params["dataSourceId"] = roomData.roomParam.dataSourceId
        params["jumpFrom"] = roomData.roomParam.jumpFrom.toString()
        params["visitId"] = LiveVisitIdHelper.getInstance().visitId
        params["pkId"] = pkId.toString()
        // A null bizAid is sent as an empty string.
        params["bizAid"] = LiveVisitIdHelper.getInstance().bizAid ?: ""
        params["clickId"] = roomData.roomParam.clickId
        params["roomId"] = roomData.getRoomId().toString()
        params["sessionId"] = roomData.roomParam.sessionId
        return params
    }

    /**
     * Throws if pkInfo has no value yet, because of !!.
     */
    private val pkId: Long
        get() {
            val pkInfo = rootViewModel.roomData.pkInfo.value!!
            return pkInfo.pkId
        }

    /**
     * On release it posts EmptyState and then EmptyPayload, and does nothing once the activity is
     * finishing.
     */
    private val refreshListener = object : LivePanelCallbackProxy.PanelReloadCallback {
        override fun release() {
            if (activity.isFinishing) return
            rootViewModel.postEvent(EmptyState())
            rootViewModel.postEvent(EmptyPayload())
        }
    }

    /**
     * Each call builds a fresh LivePanelCallbackProxy wired to this handler's three listener
     * objects, so every bridge shares those listeners. The map has exactly one entry, keyed
     * "live_room_half".
     */
    private fun buildBridgeMap(): MutableMap<String, JsBridgeModuleFactory> {
        val bizCallbackProxy = LivePanelCallbackProxy(activity, roomActionListener, lockListener)
                .apply { setReloadCallback(refreshListener) }

        return HashMap<String, JsBridgeModuleFactory>().apply {
            put("live_room_half", LiveRoomBridgeCallHandler.HandlerFactory(bizCallbackProxy))
        }
    }

    companion object

}
