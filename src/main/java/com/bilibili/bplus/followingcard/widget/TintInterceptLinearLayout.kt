/*
 * Linear layout whose onInterceptTouchEvent always returns true. Each gesture is therefore taken
 * from its children at ACTION_DOWN and handled by this layout's own onTouchEvent, so no child ever
 * receives touches.
 */
package com.bilibili.bplus.followingcard.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.bilibili.magicasakura.widgets.TintLinearLayout

class TintInterceptLinearLayout : TintLinearLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * 拦截触屏事件，防止透传到下一层
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = true
}
