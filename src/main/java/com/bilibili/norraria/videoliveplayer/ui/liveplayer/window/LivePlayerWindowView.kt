/*
 * Hosts the small live player window. bind lazily creates a LivePlayerWindowAdapter, adds its
 * view, and then passes it params and player state, while the lifecycle calls and release drive
 * the adapter's pause, stop and destroy. Every touch is intercepted here and passed to the adapter
 * first. It then becomes a drag delta for the TouchListener, or a single or double tap for the
 * TapListener. Taps are timed with two delayed handler messages: message 1 after the tap timeout
 * and message 2 after the double-tap timeout. The tips view's rectangle, measured after layout,
 * blocks taps that land on it.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.window

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewTreeObserver
import app.player.AdapterContextHolder
import app.player.LivePlayerView as BasePlayerView
import app.player.LiveLog
import app.player.PlayerContext as PlayerCore
import app.player.IntEventCallback as PlayerListener2
import app.R
import app.player.PlayerState as RoomData
import app.player.LivePlayerDelegate as RoomPresenter
import app.player.TapListener
import app.player.TouchListener
import com.bilibili.norraria.blps.playerwrapper.PlayerController
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams
import tv.danmaku.android.log.BLog
import tv.danmaku.android.util.WeakCallbackHandler

class LivePlayerWindowView : BasePlayerView, Handler.Callback {

    /**
     * Delivers the delayed tap messages back to handleMessage on this view.
     */
    private var messageHandler = WeakCallbackHandler(this)

    private val tapTimeout = ViewConfiguration.getTapTimeout()
    private val doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout()
    /**
     * Kept squared so the move check in onTouchEvent compares squared distances without a square
     * root; every constructor sets it.
     */
    private var touchSlopSquared: Int = 0
    /**
     * View-local position of ACTION_DOWN, used for the total displacement checked against the
     * slop.
     */
    private var downX: Float = 0.toFloat()
    private var downY: Float = 0.toFloat()
    /**
     * Screen position of the previous event; each ACTION_MOVE reports only the change since then
     * to the touch handler.
     */
    private var lastRawX: Float = 0.toFloat()
    private var lastRawY: Float = 0.toFloat()
    /**
     * True between ACTION_DOWN and ACTION_UP; a tap timeout that fires while this is true defers
     * the tap to ACTION_UP.
     */
    private var touching: Boolean = false
    /**
     * Set when the tap timeout passes but the tap cannot be handled yet; ACTION_UP then handles it
     * if tapEnabled holds.
     */
    private var tapPending: Boolean = false
    private var tapEnabled = true
    /**
     * True while the tips view is shown; only then does tipsRect block taps.
     */
    private var tapVisible: Boolean = false

    private var tipsView: View? = null

    /**
     * Bounds of the tips view in this view's coordinates; empty until the first layout after
     * setTapEnable finds the view.
     */
    private var tipsRect = Rect()

    private var touchHandler: TouchListener? = null

    private var tapListener: TapListener? = null

    private var adapter: RoomPresenter? = null
    private var adapterView: View? = null

    constructor(context: Context) : super(context) {
        initTouchSlop(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initTouchSlop(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initTouchSlop(context)
    }

    private fun initTouchSlop(context: Context) {
        val vc = ViewConfiguration.get(context)
        val slop = vc.scaledTouchSlop
        // Example: a scaled slop of 8 px gives 64.
        touchSlopSquared = slop * slop
    }

    override fun setup(playerParams: PlayerParams, listener: PlayerListener2) {
    }

    override fun resume() {
        adapter?.onSaveInstanceState(null)
    }

    override fun pause() {
        adapter?.onResume()
    }

    override fun bind(sharingBundle: RoomData, listener: PlayerListener2) {
        adapter?.release()

        // The adapter and its view are created only on the first bind after construction or
        // release; later binds reuse them and only update params and state.
        if (adapter == null) {
            adapter = LivePlayerWindowAdapter(AdapterContextHolder(context))
            adapter?.setEventListener(listener)
            val inflater = LayoutInflater.from(context)
            adapterView = adapter?.createView(inflater, null, null)
            addView(adapterView)
        }

        tapEnabled = true

        adapter?.setPlayerParams(sharingBundle.playerParams)

        adapter?.attachPlayerState(sharingBundle)

    }

    override fun setTapEnable(visibility: Int) {

        tapEnabled = visibility != VISIBLE
        tapVisible = visibility == VISIBLE

        // The layout listener is registered only until the tips view is found; after that, calls
        // just update the flags and keep the measured rect.
        if (tipsView == null) {

            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                @SuppressWarnings("deprecation")
                override fun onGlobalLayout() {
                    // One-shot: the listener removes itself on its first layout callback, using
                    // the non-deprecated method above API 15.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    } else {
                        viewTreeObserver.removeGlobalOnLayoutListener(this)
                    }

                    // If the tips view is absent, tipsView stays null and the next setTapEnable
                    // call registers a new listener.
                    tipsView = findViewById(R.id.tips_continue_play) ?: return

                    tipsView!!.getLocalVisibleRect(tipsRect)

                    // Converts the rect from the tips view's coordinates to this view's, matching
                    // the event.x and event.y checked in onTouchEvent.
                    offsetDescendantRectToMyCoords(tipsView, tipsRect)

                }
            })
        }
    }

    override fun release() {
        adapter?.setEventListener(null)
        adapter?.onPause()
        adapter?.onStop()
        adapter?.onDestroy()
        // Clearing the adapter makes the next bind build a new adapter and view.
        adapter = null

        if (indexOfChild(adapterView) != -1) {
            removeView(adapterView)
        }

        // Clearing the rect stops an old tips area from blocking taps after a new bind.
        tipsRect.setEmpty()
        tipsView = null

        // Cancels a pending tap timeout so it cannot fire after release.
        messageHandler.removeMessages(0x1)

        tapEnabled = true
        tapVisible = false

    }

    override fun sendEvent(event: String, vararg data: Any) {
        adapter?.postEvent(event, *data)
    }

    override fun getPlayerController(): PlayerController? {
        return null
    }

    override fun getPlayerContext(): PlayerCore? {
        adapter?.release()
        return adapter?.getPlayerContext()
    }

    override fun getPlayerParams(): PlayerParams? {
        return adapter?.getPlayerParams()
    }

    override fun setListener(sharingBundle: RoomData?) {
        adapter?.onPlayerContextChanged(sharingBundle?.playerContext, sharingBundle?.isAttached)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Only pauses and stops the adapter; destroying it is left to release.
        adapter?.onPause()
        adapter?.onStop()

        messageHandler.removeMessages(0x1)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        // Ends any drag in progress before the adapter and base view handle the new configuration.
        touchHandler?.onTouchEnd()
        adapter?.onConfigurationChanged(newConfig)
        super.onConfigurationChanged(newConfig)
    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // Always intercepting routes every touch to this view's onTouchEvent instead of its
        // children; the adapter still receives each event there.
        return true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        adapter?.onTouchEvent(event)

        // Any event inside the visible tips area cancels the pending tap and disables tapping
        // until the next ACTION_DOWN recomputes tapEnabled.
        if (tapVisible && tipsRect.contains(event!!.x.toInt(), event.y.toInt())) {
            messageHandler.removeMessages(0x1)
            tapPending = false

            tapEnabled = false
        }

        var consumed = false

        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {

                lastRawX = event.rawX
                lastRawY = event.rawY
                downX = event.x
                downY = event.y
                touching = true
                tapPending = false

                // A press that starts on the visible tips view posts no tap timeout and is not
                // treated as a tap.
                tapEnabled = !(tapVisible && tipsRect.contains(downX.toInt(), downY.toInt()))

                if (tapEnabled) {
                    // Message 1 fires after the system tap timeout, and handleMessage then decides
                    // whether the tap is handled at once or at ACTION_UP.
                    messageHandler.sendEmptyMessageDelayed(0x1, tapTimeout.toLong())
                }

                // Returning true for ACTION_DOWN keeps the rest of the gesture coming to this
                // view.
                consumed = true
            }

            MotionEvent.ACTION_MOVE -> {
                // Delta since the previous event in screen coordinates; it is passed to the touch
                // handler on every move, even after the tap was cancelled.
                val rawDx = event.rawX - lastRawX
                val rawDy = event.rawY - lastRawY

                lastRawX = event.rawX
                lastRawY = event.rawY

                val dx = (event.x - downX).toInt()
                val dy = (event.y - downY).toInt()

                // Example: with touchSlopSquared 64, dx 6 and dy 6 give 72, so the tap is
                // cancelled; dx 5 and dy 5 give 50, so it survives.
                val totalMoveSquared = dx * dx + dy * dy

                if (totalMoveSquared > touchSlopSquared) {
                    BLog.d(TAG, "move too much > " + touchSlopSquared)
                    messageHandler.removeMessages(0x1)
                    tapPending = false
                }


                touchHandler?.onMove(rawDx, rawDy)

                consumed = true
            }

            MotionEvent.ACTION_UP -> {
                touching = false


                // A tap deferred by message 1 is handled here, when the finger lifts.
                if (tapPending && tapEnabled) {
                    handleDoubleTap()
                }

                touchHandler?.onTouchEnd()
            }
        }
        return consumed
    }

    override fun handleMessage(msg: Message?): Boolean {
        when (msg?.what) {
            // While the finger is down, no listener is set or taps are disabled, the tap is only
            // marked pending for ACTION_UP; otherwise it is handled at once.
            0x1 -> if (touching || tapListener == null || !tapEnabled) {
                tapPending = true
            } else {
                handleDoubleTap()
            }
            // Reached only when no second tap arrived within the double-tap timeout.
            0x2 -> tapListener?.onSingleTap()
            else -> if (LiveLog.isLevelEnabled(2)) {
                val message = try {
                    "Can not handle message: ${msg?.what}"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.w(TAG, message ?: "")
            }
        }

        return false
    }

    // A second tap while message 2 is pending is a double tap; otherwise message 2 reports a single tap later.
    private fun handleDoubleTap() {
        if (messageHandler.hasMessages(0x2)) {
            messageHandler.removeMessages(0x2)
            tapListener?.onDoubleTap()
        } else {
            messageHandler.sendEmptyMessageDelayed(0x2, doubleTapTimeout.toLong())
        }
    }

    override fun setOnTouchHandler(touchHandler: TouchListener) {
        this.touchHandler = touchHandler
    }

    override fun setOnTapListener(tapListener: TapListener) {
        this.tapListener = tapListener
    }

    companion object {
        private const val TAG = "LivePlayerWindowView"
    }

}
