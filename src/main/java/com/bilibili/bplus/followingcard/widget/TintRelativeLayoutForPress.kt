/*
 * Relative layout that copies its own pressed state onto a separate list of views each time
 * setPressed runs, so those views highlight along with it.
 */
package com.bilibili.bplus.followingcard.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.bilibili.magicasakura.widgets.TintRelativeLayout

/**
 * 一起改变点击状态
 */
class TintRelativeLayoutForPress : TintRelativeLayout {
    /**
     * May be null; views here need not be children of this layout.
     */
    var views:java.util.ArrayList<View>? = null
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        views?.forEach {
            // Only views whose state differs are changed, so unchanged views get no extra
            // setPressed call.
            if (it.isPressed != isPressed) {
                it.isPressed = isPressed
            }
        }
    }

}
