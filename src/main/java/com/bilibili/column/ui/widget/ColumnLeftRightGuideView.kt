/*
 * Shows a two-page swipe guide. The constructor inflates the guide layout into this frame, fills
 * its ViewPager with two pages built from one item layout, and keeps those pages in guideViews.
 * startGuideAnimation hands both pages, this view and the optional listener to AnimationHelper.
 * stopGuideAnimation hands this view and the listener to the helper's fade-out call.
 */
package com.bilibili.column.ui.widget

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.player.ColumnResources
import com.bilibili.column.helper.AnimationHelper

/**
 * 左右划动引导View
 *
 */
class ColumnLeftRightGuideView : FrameLayout {

    /**
     * Stays null until setListener is called; the start and stop calls pass it on as it is, so
     * they may pass null.
     */
    private var listener: AnimListener? = null
    private val guideViews: MutableList<View> = ArrayList()
    private var viewPager: ViewPager? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // attachToRoot is true, so the layout's children become children of this frame, and the
        // next findViewById can reach the pager.
        LayoutInflater.from(context).inflate(ColumnResources.LayoutRes2.bili_column_layout_left_right_guide, this, true)
        viewPager = findViewById(ColumnResources.IdRes2.column_vp_detail_guide)
        setupGuideViews(context)
    }

    private fun setupGuideViews(context: Context) {
        // Passing this as parent with attachToRoot false gives the item its layout params without
        // adding it here; the pager adds it later in instantiateItem.
        guideViews.add(LayoutInflater.from(context).inflate(ColumnResources.LayoutRes2.bili_column_layout_left_right_guide_item, this, false))
        guideViews.add(LayoutInflater.from(context).inflate(ColumnResources.LayoutRes2.bili_column_layout_left_right_guide_item, this, false))

        val adapter = GuidePagerAdapter()
        viewPager!!.adapter = adapter
    }

    fun setListener(animListener: AnimListener) {
        listener = animListener
    }

    fun startGuideAnimation() {
        AnimationHelper.slideGuideAnimation(guideViews[0], guideViews[1], this, context, listener)
    }

    fun stopGuideAnimation() {
        AnimationHelper.fadeOutAndHide(this, listener)
    }

    inner class GuidePagerAdapter : PagerAdapter() {
        /**
         * instantiateItem returns the page view itself as the key, so a plain equality check
         * matches a page to its key.
         */
        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view == o
        }

        override fun getCount(): Int {
            return guideViews.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = guideViews[position]
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
            container.removeViewAt(position)
        }
    }

    interface AnimListener {
        fun onAnimationEnd()
    }
}
