/*
 * Keeps an ordered list of PlayerAdapter instances created by reflection and forwards lifecycle,
 * input, media player and controller events to each of them. Adapters are called in load order,
 * because loadAdapters only appends to the list. Most dispatchers call every adapter and ignore
 * what it returns. The key, touch and back handlers combine boolean results, and the network-state
 * handler passes a message string through the adapters one after another. With no adapters loaded,
 * every dispatcher does nothing and the boolean ones return false.
 */
package tv.danmaku.biliplayer.basic.adapter

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View

import app.player.OverlayController
import app.player.PlaybackSelection
import app.player.PlayerContext2

import java.util.LinkedList

import tv.danmaku.android.log.BLog
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkNetworkUtils

/**
 * 用于管理所有的播放adapter
 */
class AdapterManager(private val controller: PlayerContext2) {


    companion object {
        private val TAG = "AdapterManager"
    }

    /**
     * Insertion order is dispatch order. A class listed twice gives two separate instances, and
     * both receive every event.
     */
    private val adapters = LinkedList<PlayerAdapter>()

    /**
     * 通过adapter的类名集合，来实例化所有的adapter，但是执行这个方法需要保证adapter必须传递PlayerContext2这个类的构造器,否则会报错
     */
    fun loadAdapters(clear: Boolean, collection: Collection<Class<out PlayerAdapter>>?) {
        // With clear false, new adapters are appended after the existing ones, so loading the same
        // classes twice doubles every delivery.
        if (clear) {
            adapters.clear()
        }

        collection?.let {
            if (it.isNotEmpty()) {
                for (itam in it) {
                    // Each class is instantiated on its own. One without a public constructor
                    // taking PlayerContext2, or whose constructor throws, is logged and skipped
                    // while the rest still load.
                    try {
                        val constructor = (itam as Class<out PlayerAdapter>).getConstructor(PlayerContext2::class.java)
                        if (constructor != null) {
                            val adapter = constructor.newInstance(controller)
                            adapter?.let { adapters.add(it) }
                        }
                    } catch (e: Exception) {
                        BLog.e(TAG, e)
                    }

                }
            }
        }
    }

    fun dispatchSharingParams(bundle: PlaybackSelection) {

        adapters.forEach {
            it.collectSharingParams(bundle)
        }
    }

    fun dispatchAttached(bundle: PlaybackSelection?) {
        adapters.forEach { it.onAttached(bundle) }
    }

    fun dispatchActivityCreate(bundle: Bundle?) {

        adapters.forEach { it.onActivityCreate(bundle) }
    }

    fun dispatchViewCreated(view: View, bundle: Bundle?) {

        // Every adapter's onViewCreated runs only after initAdapter has been called on all
        // adapters, not just on itself.
        adapters.forEach { it.initAdapter() }
        adapters.forEach { it.onViewCreated(view, bundle) }
    }

    fun dispatchActivityStart() {

        adapters.forEach { it.onActivityStart() }
    }

    fun dispatchWindowFocusChanged(hasWindowFocus: Boolean) {
        adapters.forEach { it.onWindowFocusChanged(hasWindowFocus) }
    }

    fun dispatchActivityResume() {

        adapters.forEach { it.onActivityResume() }
    }

    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        adapters.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    fun dispatchConfigurationChanged(newConfig: Configuration?) {

        adapters.forEach { it.onConfigurationChanged(newConfig) }
    }

    fun dispatchMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        adapters.forEach { it.onMultiWindowModeChanged(isInMultiWindowMode) }
    }

    fun dispatchActivityPause() {

        adapters.forEach { it.onActivityPause() }
    }

    fun dispatchActivityStop() {

        adapters.forEach { it.onActivityStop() }
    }

    fun dispatchBeforeActivityFinish() {

        adapters.forEach { it.beforeActivityFinish() }
    }

    fun dispatchActivitySaveInstanceState(bundle: Bundle?) {

        adapters.forEach { it.onActivitySaveInstanceState(bundle) }
    }

    fun dispatchActivityDestroy() {

        adapters.forEach { it.onActivityDestroy() }
    }

    /**
     * 最后的结果是只要有一个adapter处理了，就算处理了
     */
    fun dispatchKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        var consumed = false
        for (reverseListener in adapters) {
            // The call sits before the || so onKeyDown still runs on each adapter reached after
            // consumed is already true. For example, results false, true, false give true, with
            // all three adapters called.
            consumed = reverseListener.onKeyDown(keyCode, event) || consumed
            // onInterceptKeyDown sees the running result, including this adapter's, and can stop
            // delivery to later adapters. The result gathered so far is still returned.
            if (reverseListener.onInterceptKeyDown(keyCode, event, consumed)) {
                break
            }
        }
        return consumed
    }

    /**
     * 最后的结果是只要有一个adapter处理了，就算处理了
     */
    fun dispatchKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        var consumed = false

        for (action in adapters) {
            consumed = action.onKeyUp(keyCode, event) || consumed
        }
        return consumed
    }

    /**
     * 最后的结果是只要有一个adapter处理了，就算处理了
     */
    fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        var consumed = false
        for (action in adapters) {
            consumed = action.onTouchEvent(event) || consumed
        }
        return consumed
    }

    fun dispatchBackPressed(): Boolean {
        var consumed = false
        for (action in adapters) {
            // Here the first adapter returning true ends the loop and later adapters are not
            // asked. The value is assigned rather than OR-ed, so the result is whatever the last
            // adapter asked returned.
            consumed = action.onBackPressed()
            if (consumed) {
                break
            }
        }
        return consumed
    }

    fun dispatchPrepared(mp: IMediaPlayer?) {

        adapters.forEach { it.onPrepared(mp) }
    }

    fun dispatchExtraInfo(what: Int, vararg objs: Any) {

        // The spread operator forwards objs as separate vararg elements rather than as a single
        // array argument.
        adapters.forEach { it.onExtraInfo(what, *objs) }
    }

    fun dispatchInfo(mp: IMediaPlayer?, what: Int, extra: Int, bundle: Bundle?): Boolean {

        // Each onInfo result is discarded, and false is returned whatever the adapters do.
        // dispatchError and dispatchHandleMessage behave the same way.
        adapters.forEach { it.onInfo(mp, what, extra, bundle) }
        return false
    }

    fun dispatchCompletion(mp: IMediaPlayer?) {

        adapters.forEach { it.onCompletion(mp) }
    }

    fun dispatchCompletionCompleted() {
        adapters.forEach { it.onCompletionCompleted() }
    }

    fun dispatchError(player: IMediaPlayer?, framework_err: Int, impl_err: Int): Boolean {

        adapters.forEach { it.onError(player, framework_err, impl_err) }
        return false
    }

    fun dispatchPlayerScreenModeChanged(oldMode: PlayerScreenMode?, mode: PlayerScreenMode?) {
        adapters.forEach { it.onPlayerScreenModeChanged(oldMode, mode) }
    }

    fun dispatchMediaControllerChanged(oldCtrl: OverlayController?, newCtrl: OverlayController?) {

        adapters.forEach { it.onMediaControllerChanged(oldCtrl, newCtrl) }
    }

    fun dispatchMediaControllersShow() {

        adapters.forEach { it.onMediaControllersShow() }
    }

    fun dispatchMediaControllersHide() {

        adapters.forEach { it.onMediaControllersHide() }
    }

    fun dispatchHandleMessage(message: Message?): Boolean {

        adapters.forEach { it.onHandleMessage(message) }
        return false
    }

    fun dispatchRelease() {
        adapters.forEach { it.onRelease() }
    }

    fun dispatchDanmaku(danmaku: CharSequence?) {
        adapters.forEach { it.sendDanmaku(danmaku) }
    }

    fun dispatchNetworkStateChangedWhilePlaying(currentNetwork: IjkNetworkUtils.NetWorkType, originMessage: String?): String? {
        // Each adapter receives the string returned by the one before it, so the last adapter's
        // output is the result. For example, origin "x", where the first returns "y" and the
        // second returns null, gives null, and a third adapter would receive null.
        var message = originMessage;
        adapters.forEach {
            message = it.onNetworkStateChangedWhilePlaying(currentNetwork, message);
            BLog.i("FREE", "result:" + message);
        }
        return message
    }

    fun dispatchVideoSizeChanged(width: Int, height: Int, sar_num: Int, sar_den: Int) {

        adapters.forEach { it.onVideoSizeChanged(width, height, sar_num, sar_den) }
    }
}
