/*
 * A FrameLayout that intercepts the Back key before any input method handles it and passes the
 * completed press to a callback. It uses the key dispatcher state, so only a down-then-up pair it
 * tracked itself triggers the callback.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.FrameLayout
import tv.danmaku.android.log.BLog

class KtLivePreImeLayout : FrameLayout {
    /**
     * Set through setBackPressAction. It must be set before the first tracked Back release, or
     * reading it throws.
     */
    private lateinit var backPressAction: (event: KeyEvent) -> Unit

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)


    /**
     * The first down event starts tracking and is consumed. An up event that is not cancelled and
     * was tracked runs the callback and is consumed. Repeats, other keys and a null dispatcher
     * state all fall through to the superclass.
     */
    override fun dispatchKeyEventPreIme(event: KeyEvent): Boolean {
        BLog.d("KtLivePreImeLayout dispatchKeyEventPreIme($event)")
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            val state = keyDispatcherState
            if (state != null) {
                if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                    state.startTracking(event, this)
                    return true
                } else if (event.action == KeyEvent.ACTION_UP && !event.isCanceled && state.isTracking(event)) {
                    BLog.d("KtLivePreImeLayout dispatchKeyEventPreIme onBackPressed")
                    backPressAction(event)
                    return true
                }
            }
        }
        return super.dispatchKeyEventPreIme(event)
    }

    fun setBackPressAction(t: (event: KeyEvent) -> Unit) {
        backPressAction = t
    }
}
