package com.bilibili.app.comm.emoticon.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * The pay layer over a paid emoticon package that the user doesn't own: the package, its price
 * and the suit it belongs to. It takes the taps, so the locked emotes under it can't be used.
 */
class PayBuyLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    init {
        isClickable = true
    }
}
