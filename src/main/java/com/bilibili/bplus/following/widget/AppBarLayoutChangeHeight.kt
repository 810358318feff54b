/*
 * An AppBarLayout that runs its optional callback after every size change, once the superclass has
 * handled it; with no callback set, nothing extra happens.
 */
package com.bilibili.bplus.following.widget

import android.content.Context
import android.support.design.widget.AppBarLayout
import android.util.AttributeSet

class AppBarLayoutChangeHeight @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : AppBarLayout(context, attrs) {

    var callback: (() -> Unit)? = null

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        callback?.invoke()
    }
}
