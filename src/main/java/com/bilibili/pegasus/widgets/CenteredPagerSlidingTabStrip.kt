/*
 * A tab strip whose tabs container is centered. The one- and two-argument constructors chain to
 * the three-argument one with default style 0, so every path applies the centering.
 */
package com.bilibili.pegasus.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import tv.danmaku.bili.widget.PagerSlidingTabStrip

class CenteredPagerSlidingTabStrip : PagerSlidingTabStrip {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        tabsContainer.gravity = Gravity.CENTER
    }
}
