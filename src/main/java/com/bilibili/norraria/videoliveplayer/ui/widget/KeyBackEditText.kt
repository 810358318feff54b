/*
 * An EditText that captures the Back key before the input method handles it and passes it to a
 * registered listener.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import com.bilibili.magicasakura.widgets.TintEditText

class KeyBackEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TintEditText(context, attrs, defStyleAttr) {
    private var backPressListener: BackPressListener? = null

    /**
     * Back is always consumed, even with no listener set, so the input method never handles it
     * itself. Every other key falls through to the default handling.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        var consumed = false
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != backPressListener) {
                backPressListener!!.onBackPressed()
            }
            consumed = true
        } else {
            consumed = super.onKeyPreIme(keyCode, event)
        }

        return consumed
    }

    fun setOnBackPress(backpressListener: BackPressListener) {
        backPressListener = backpressListener
    }

    interface BackPressListener {
        fun onBackPressed()
    }
}
