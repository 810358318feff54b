/*
 * Coordinates casting media to a remote device through one adapter held in a process-wide
 * singleton, and tracks progress in the integer currentState, whose constants are ordered so that
 * most commands check it with a >= comparison. init installs the inner listeners on the adapter.
 * Adapter events then pass through those listeners, which update currentState and currentDevice
 * before forwarding to the caller's listeners. init must succeed before connect, browse, execute
 * or the listener setters take effect, and a connection must be reported before playback and
 * volume calls reach the adapter.
 */
package com.bilibili.suiseiseki

import android.content.Context
import android.support.annotation.Keep
import app.player.NetworkMonitor
import app.player.DefaultCastAdapter

@Keep
public class BiliCastManager private constructor() {
    companion object {
        public const val MEDIA_TYPE_VIDEO: Int = 100
        public const val MEDIA_TYPE_AUDIO: Int = 101
        public const val MEDIA_TYPE_IMAGE: Int = 102

        public const val CMD_EXECUTE_ERROR_NOT_INIT: Int = 1
        public const val CMD_EXECUTE_ERROR_UNKNOW_CMD: Int = 2

        public const val INIT_ERROR_LOAD_PLUGIN: Int = 1
        public const val INIT_ERROR_INIT_LECAST: Int = 2
        public const val INIT_ERROR_UNKNOW: Int = 3

        /**
         * States are compared numerically, so their order matters: a check such as >=
         * STATE_CONNECTED also admits PLAYING, STOP and COMPLETE, and reordering the values
         * changes which commands pass.
         */
        public const val STATE_IDLE: Int = 0
        public const val STATE_INITIALIZING: Int = 1
        public const val STATE_INITIALIZED: Int = 2
        public const val STATE_CONNECTED: Int = 3
        public const val STATE_PLAYING: Int = 4
        public const val STATE_STOP: Int = 5
        public const val STATE_COMPLETE: Int = 6

        private const val ENABLE_RESTORE_CONNECT_WHEN_NETWORK_CHANGE = false
        public const val SUPPORT_INSTALL_APP = false

        /**
         * Created once on first access under a lock, so every caller shares the same state and
         * listeners.
         */
        public val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { BiliCastManager() }
    }

    public var currentDevice: DeviceInfo? = null
    /**
     * Holds one of the STATE_ values and is written by init, release and the inner listeners.
     */
    public var currentState = 0
    /**
     * Set when a disconnect reports CONNECT_ERROR_FAILED and cleared at the start of each connect
     * attempt.
     */
    public var connectFailed = false

    private val mBiliCastAdapter: BiliCastAdapter = DefaultCastAdapter()
    private val mCommandExecutor: CommandExecutor = XiaomiCommandExecutor()

    private val mInnerPlayerListener = InnerPlayerListener()
    private val mInnerConnectListener = InnerConnectListener()
    private var mInnerBrowseListener = InnerBrowseListener()

    private var mCustomPlayerListener: PlayerListener? = null
    private var mCustomConnectListener: ConnectListener? = null
    private var mCustomBrowseListener: BrowseListener? = null

    public fun init(context: Context, success: (() -> Unit)?, failed: ((Int) -> Unit)?) {
        // If init has already succeeded, success is reported at once without touching the adapter.
        // A call made while still STATE_INITIALIZING passes this check and starts the adapter's
        // init again.
        if (currentState >= STATE_INITIALIZED) {
            success?.invoke()
            return
        }

        currentState = STATE_INITIALIZING
        mBiliCastAdapter.init(context, {
            currentState = STATE_INITIALIZED
            // The inner listeners go onto the adapter only once init succeeds, and they are how
            // adapter events update currentState and currentDevice.
            mBiliCastAdapter.setPlayerListener(mInnerPlayerListener)
            mBiliCastAdapter.setConnectListener(mInnerConnectListener)
            mBiliCastAdapter.setBrowseListener(mInnerBrowseListener)
            success?.invoke()
        }, {
            // On failure the state drops back to IDLE so that a later init call retries, and the
            // adapter's error code is passed through unchanged.
            currentState = STATE_IDLE
            failed?.invoke(it)
        })
    }

    public fun connect(deviceInfo: DeviceInfo) {
        // The state does not change here. The result arrives later through
        // InnerConnectListener.onConnect or onDisconnect.
        if (currentState >= STATE_INITIALIZED) {
            connectFailed = false
            mBiliCastAdapter.connect(deviceInfo)
        }
    }

    public fun disconnect(deviceInfo: DeviceInfo) {
        if (currentState >= STATE_CONNECTED) {
            mBiliCastAdapter.disconnect(deviceInfo)

        }
    }

    public fun play(url: String, type: Int) {
        if (currentState >= STATE_CONNECTED) {
            mBiliCastAdapter.play(url, type)

        }
    }

    public fun pause() {
        // Only a playing session can pause; in STOP or COMPLETE the call is ignored without
        // notice.
        if (currentState == STATE_PLAYING) {
            mBiliCastAdapter.pause()

        }
    }

    public fun resume() {
        // Resume applies only after a pause or stop. From COMPLETE the call is ignored, and play
        // must be called again.
        if (currentState == STATE_STOP) {
            mBiliCastAdapter.resume()

        }
    }

    public fun seekTo(p: Int) {
        // The check is strictly greater than CONNECTED, so seeking is allowed in PLAYING, STOP and
        // COMPLETE but not before playback has started.
        if (currentState > STATE_CONNECTED) {
            mBiliCastAdapter.seekTo(p)

        }
    }

    public fun setVolume(percent: Int) {
        if (currentState >= STATE_CONNECTED) {
            mBiliCastAdapter.setVolume(percent)

        }
    }

    public fun volumeUp() {
        if (currentState >= STATE_CONNECTED) {
            mBiliCastAdapter.volumeUp()

        }
    }

    public fun volumeDown() {
        if (currentState >= STATE_CONNECTED) {
            mBiliCastAdapter.volumeDown()

        }
    }

    public fun browse() {
        if (currentState >= STATE_INITIALIZED) {
            mBiliCastAdapter.browse()

        }
    }

    public fun stopBrowse() {
        if (currentState >= STATE_INITIALIZED) {
            mBiliCastAdapter.stopBrowse()

        }
    }

    public fun release() {
        // Clears all three caller listeners (detach handles two of them) before releasing the
        // adapter, then resets the state so init must run again.
        mCustomBrowseListener = null
        this.detach()
        mBiliCastAdapter.release()
        currentState = STATE_IDLE
        currentDevice = null
    }

    public fun setPlayerListener(listener: PlayerListener?) {
        // Ignored before init. Use attach to set the player and connect listeners regardless of
        // state.
        if (currentState >= STATE_INITIALIZED) {
            mCustomPlayerListener = listener
        }
    }

    public fun setBrowseListener(listener: BrowseListener?) {
        if (currentState >= STATE_INITIALIZED) {
            mCustomBrowseListener = listener
        }
    }

    public fun setConnectListener(listener: ConnectListener?) {
        if (currentState >= STATE_INITIALIZED) {
            mCustomConnectListener = listener
        }
    }

    /**
     * Unlike the setters, attach has no state check and replaces both listeners, including with
     * null.
     */
    public fun attach(playerListener: PlayerListener?, connectListener: ConnectListener?) {
        mCustomPlayerListener = playerListener
        mCustomConnectListener = connectListener
    }

    public fun detach() {
        mCustomPlayerListener = null
        mCustomConnectListener = null
    }

    public fun execute(
        command: String,
        params: String,
        device: DeviceInfo,
        success: ((result: Any?) -> Unit)?,
        failed: ((result: Any?) -> Unit)?
    ) {
        // Reports the NOT_INIT code through failed rather than throwing. Otherwise the command is
        // handed to the executor unchanged.
        if (currentState < STATE_INITIALIZED) {
            failed?.invoke(CMD_EXECUTE_ERROR_NOT_INIT)
            return
        }

        mCommandExecutor.execute(command, params, device, success, failed)
    }

    // Status 1 restores the saved connection; any other status saves it.
    private val mOnNetworkChangedListener = object : NetworkMonitor.NetworkChangeListener {
        override fun onNetworkChanged(netStatus: Int) {
            if(netStatus == 1) {
                if(currentState >= STATE_INITIALIZED) {
                    mBiliCastAdapter.restoreConnectState()
                }
            } else {
                if(currentState >= STATE_CONNECTED) {
                    mBiliCastAdapter.saveConnectState()
                }
            }
        }
    }

    /**
     * Wraps the caller's player listener. Events that change state update currentState first, so
     * the caller sees the new state inside its own callback.
     */
    inner class InnerPlayerListener : PlayerListener {
        override fun onLoading() {
            mCustomPlayerListener?.onLoading()
        }

        override fun onStart() {
            // The state moves to PLAYING only once connected. Before a connection the event is
            // still forwarded, but the state stays as it is.
            if (currentState >= STATE_CONNECTED) {
                currentState = STATE_PLAYING
            }

            mCustomPlayerListener?.onStart()
        }

        override fun onPause() {
            if (currentState >= STATE_CONNECTED) {
                // Pause and stop both map to STOP, which is the only state that resume accepts.
                currentState = STATE_STOP
            }

            mCustomPlayerListener?.onPause()
        }

        override fun onCompletion() {
            if (currentState >= STATE_CONNECTED) {
                // COMPLETE blocks pause and resume but still allows seekTo, play and the volume
                // calls.
                currentState = STATE_COMPLETE
            }

            mCustomPlayerListener?.onCompletion()
        }

        override fun onStop() {
            if (currentState >= STATE_CONNECTED) {
                currentState = STATE_STOP
            }

            mCustomPlayerListener?.onStop()
        }

        override fun onSeekComplete(position: Int) {
            mCustomPlayerListener?.onSeekComplete(position)
        }

        override fun onError(what: Int, why: Int) {
            if (currentState >= STATE_CONNECTED) {
                // An error drops a playing, stopped or completed session back to CONNECTED and
                // keeps the device connection.
                currentState = STATE_CONNECTED
            }

            mCustomPlayerListener?.onError(what, why)
        }

        override fun onVolumeChanged(percent: Float) {
            mCustomPlayerListener?.onVolumeChanged(percent)
        }

        override fun onPositionUpdate(position: Int, duration: Int) {
            mCustomPlayerListener?.onPositionUpdate(position, duration)
        }
    }

    inner class InnerConnectListener : ConnectListener {
        /**
         * Connection events before init or after release are dropped, not forwarded. Example: in
         * state INITIALIZED, onConnect(d, TYPE_DLNA) sets currentDevice to d and the state to
         * CONNECTED, then notifies the caller.
         */
        override fun onConnect(deviceInfo: DeviceInfo, type: Int) {
            if (currentState >= STATE_INITIALIZED) {
                currentDevice = deviceInfo
                currentState = STATE_CONNECTED
                mCustomConnectListener?.onConnect(deviceInfo, type)
            }
        }

        override fun onDisconnect(deviceInfo: DeviceInfo, what: Int, why: Int) {
            if (currentState >= STATE_INITIALIZED) {
                // DeviceInfo equality uses the id alone. A disconnect for another device leaves
                // the current device and the state intact but is still forwarded.
                if (deviceInfo == currentDevice) {
                    currentDevice = null
                    currentState = STATE_INITIALIZED
                }

                if(what == ConnectListener.CONNECT_ERROR_FAILED) {
                    connectFailed = true
                }

                mCustomConnectListener?.onDisconnect(deviceInfo, what, why)
            }
        }
    }

    inner class InnerBrowseListener : BrowseListener {
        /**
         * Forwarded with no state check, though the caller's browse listener can only be set after
         * init.
         */
        override fun onSuccess(deviceInfos: List<DeviceInfo>) {
            mCustomBrowseListener?.onSuccess(deviceInfos)
        }

        override fun onFailed() {
            mCustomBrowseListener?.onFailed()
        }
    }
}
