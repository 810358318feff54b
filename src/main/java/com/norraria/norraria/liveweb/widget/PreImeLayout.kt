/*
 * Catches the back key before the soft keyboard consumes it and runs the action set by
 * setBackPressAction. A back press counts only as a tracked pair: the first down starts tracking,
 * and a matching, uncanceled up runs the action. setBackPressAction must be called before any back
 * key is released, because the lateinit property throws if it is read while unset.
 */
package com.norraria.norraria.liveweb.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.FrameLayout
import tv.danmaku.android.log.BLog

/**
 * 处理 PreIme 事件布局
 *
 */

class PreImeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    private lateinit var backPressAction: (event: KeyEvent) -> Unit

    override fun dispatchKeyEventPreIme(event: KeyEvent): Boolean {

        BLog.d("KtLivePreImeLayout dispatchKeyEventPreIme($event)")

        var result = false
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // Without a dispatcher state there is no way to track the press, so normal handling
            // applies.
            val state = keyDispatcherState ?: return super.dispatchKeyEventPreIme(event)

            // Key repeats from holding back are not consumed and go to normal handling.
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
                state.startTracking(event, this)

                result = true
            } else if (event.action == KeyEvent.ACTION_UP && !event.isCanceled && state.isTracking(event)) {
                BLog.d("KtLivePreImeLayout dispatchKeyEventPreIme onBackPressed")

                backPressAction.invoke(event)
                result = true
            }
        }
        // Any key that is not consumed here falls through to normal pre-IME handling.
        return if(result) result else super.dispatchKeyEventPreIme(event)
    }

    fun setBackPressAction(action: (event: KeyEvent) -> Unit) {
        backPressAction = action
    }

}
