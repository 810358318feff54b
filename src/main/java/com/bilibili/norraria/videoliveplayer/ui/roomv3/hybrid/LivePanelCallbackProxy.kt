package com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid

import android.support.annotation.UiThread
import android.support.v4.app.FragmentActivity

/**
 * Forwards bridge calls to optional callbacks. Every forward is skipped once the activity is
 * finishing, and a null callback turns the call into a no-op.
 */
class LivePanelCallbackProxy(
    private val activity: FragmentActivity,
            private val panelCallback: PanelCallback?,
            private val dismissCallback: PanelDismissCallback?) : LiveRoomBridgeCallHandler.LiveRoomBehavior {

    /**
     * Kept null until setReloadCallback is called. While null, refreshGiftPackage does nothing.
     */
    private var uriInterceptor: PanelReloadCallback? = null

    fun setReloadCallback(interceptor: PanelReloadCallback?) {
        this.uriInterceptor = interceptor
    }

    @UiThread
    override fun followHost() {
        // This finishing check guards each forward below, so no callback runs while the activity
        // is tearing down.
        if (!isActivityFinishing()) {
            panelCallback?.onPrepared()
        }
    }

    @UiThread
    override fun refreshWallet() {
        if (!isActivityFinishing()) {
            dismissCallback?.onDismiss()
        }
    }

    @UiThread
    override fun refreshGiftPackage() {
        if (!isActivityFinishing()) {
            uriInterceptor?.release()
        }
    }

    @UiThread
    override fun playGuardAnim2(count: Int) {
        if (!isActivityFinishing()) {
            panelCallback?.onProgress(count)
        }
    }

    @UiThread
    override fun openUserCard2(userId: Long, ruId: Long) {
        if (!isActivityFinishing()) {
            panelCallback?.onTimeUpdate(userId, ruId)
        }
    }

    @UiThread
    override fun refreshLivePayInfo() {
        if (!isActivityFinishing()) {
            panelCallback?.onFinish()
        }
    }

    @UiThread
    override fun openMailBox() {
        if (!isActivityFinishing()) {
            panelCallback?.onRefresh()
        }
    }

    @UiThread
    override fun sendBroadcastCommands(type: Int, socketCommands: List<String>) {
        if (!isActivityFinishing()) {
            panelCallback?.onSocketCommands(type, socketCommands)
        }
    }

    @UiThread
    override fun setFullScreenAnimate(fullScreen: Boolean) {
        if (!isActivityFinishing()) {
            panelCallback?.onVisibilityChanged(fullScreen)
        }
    }

    @UiThread
    override fun openGiftPanel(vip: Boolean) {
        if (!isActivityFinishing()) {
            panelCallback?.onFullScreenChanged(vip)
        }
    }

    @UiThread
    override fun updateGoldBoxStatus(open: Int, closeWeb: Int) {
        if (!isActivityFinishing()) {
            panelCallback?.onSizeChanged(open, closeWeb)
        }
    }

    override fun openFansMedal() {
        if (!isActivityFinishing()) {
            panelCallback?.onResume()
        }
    }

    override fun onPageReady() {

    }

    /**
     * Reads the activity's flag on every call, so the result changes once the activity starts
     * finishing.
     */
    fun isActivityFinishing() : Boolean = activity.isFinishing

    override fun isAlive(): Boolean = isActivityFinishing()


    /**
     * Each method is reached from exactly one bridge call above. Match by the forwarding bodies,
     * not by name.
     */
    interface PanelCallback  {
        fun onPrepared()
        fun onProgress(progress: Int)
        fun onSizeChanged(width: Int, height: Int)
        fun onSocketCommands(type: Int, commands: List<String>)
        fun onTimeUpdate(time: Long, totalTime: Long)
        fun onVisibilityChanged(show: Boolean)
        fun onFinish()
        fun onFullScreenChanged(full: Boolean)
        fun onRefresh()
        fun onResume()
    }

    fun interface PanelDismissCallback {
        fun onDismiss()
    }

    interface PanelReloadCallback {
        fun release()
    }
}
