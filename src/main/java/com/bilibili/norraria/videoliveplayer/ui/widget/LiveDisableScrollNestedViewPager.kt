/*
 * A ViewPager whose horizontal scrolling can be switched off, either through the
 * canScrollHorizontal XML attribute or at runtime with setCanScrollHorizontal.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import app.player.ResourceIds2

/**
 * @description 可关闭横向滚动的ViewPager
 */
class LiveDisableScrollNestedViewPager : ViewPager {
    private var canScroll: Boolean = true

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val arr = context.obtainStyledAttributes(attrs, ResourceIds2.Styleable.LiveDisableScrollNestedViewPager)
        // Scrolling stays enabled when the attribute is absent.
        canScroll = arr.getBoolean(ResourceIds2.Styleable.LiveDisableScrollNestedViewPager_canScrollHorizontal, true)
        arr.recycle()
    }

    /**
     * When disabled, this reports false for both directions, whatever the pager's position.
     */
    override fun canScrollHorizontally(direction: Int): Boolean = canScroll && super.canScrollHorizontally(direction)

    fun setCanScrollHorizontal(canScroll: Boolean) {
        this.canScroll = canScroll
    }
}
