/*
 * Relative layout that lets the superclass handle each touch but always reports it as consumed.
 * Even a first ACTION_DOWN that no child takes stops here, so views underneath never get the
 * gesture.
 */
package com.bilibili.bplus.followingcard.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.bilibili.magicasakura.widgets.TintRelativeLayout

class TintConsumeReativeLayout : TintRelativeLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * 消耗触屏事件，防止透传到下一层
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        super.onTouchEvent(event)
        return true
    }
}
