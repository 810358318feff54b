/*
 * A horizontal tab strip bound to a ViewPager: setViewPager registers this view as a page listener
 * and builds one TextView tab per adapter page from its titles. It draws a rounded background and
 * a filled pill that slides between tabs: onPageScrolled stores the position and offset and
 * requests a redraw, and onDraw moves the pill from the current tab's edges toward the next tab's.
 * onPageSelected recolors titles, with white for the selected tab. Tabs have a fixed 76 by 30 dp
 * size, so the measured width is the page count times the tab width.
 */
package com.bilibili.bililive.videoliveplayer.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.player.DensityUtils2
import app.player.ResourceIds2
import app.player.ThemeUtils

class LiveSlideTabIndicator : LinearLayout, ViewPager.OnPageChangeListener {
    private var viewPager: ViewPager? = null
    /**
     * Tab count from the last updateTabs; at zero nothing is drawn and measuring is left to
     * LinearLayout.
     */
    private var pageCount: Int = 0
    /**
     * Page index from the last onPageScrolled; also picks which tab updateTabs colors white.
     */
    private var currentPosition: Int = 0
    /**
     * Fraction from 0 to 1 of the way toward tab currentPosition + 1.
     */
    private var positionOffset: Float = 0.toFloat()

    private val backgroundPaint: Paint
    private var backgroundRect: RectF = RectF()

    private val indicatorPaint: Paint
    private var indicatorRect: RectF = RectF()

    /**
     * Fixed per-tab size in pixels; onMeasure and both draw steps use these instead of the
     * children's measured sizes.
     */
    private var tabWidth: Int = 0
    private var tabHeight: Int = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // LinearLayout skips onDraw by default; this lets the background and pill be drawn.
        setWillNotDraw(false)
        orientation = LinearLayout.HORIZONTAL
        tabWidth = DensityUtils2.dpToPx(context, 76f)
        tabHeight = DensityUtils2.dpToPx(context, 30f)

        indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        indicatorPaint.color = ThemeUtils.getThemeColor(context, ContextCompat.getColor(context, ResourceIds2.ColorIds.theme_color_live_room_top_tab_red_color))
        indicatorPaint.style = Paint.Style.FILL

        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundPaint.color = ThemeUtils.getThemeColor(context, ContextCompat.getColor(context, ResourceIds2.ColorIds.theme_color_common_bg))
        backgroundPaint.style = Paint.Style.FILL
    }

    fun setViewPager(vp: ViewPager?) {
        if (vp == null || vp.adapter == null) {
            throw IllegalStateException("ViewPager or ViewPager adapter can not be NULL !")
        }
        viewPager = vp
        // Removing before adding keeps a repeated call with the same pager from registering this
        // listener twice.
        viewPager?.removeOnPageChangeListener(this)
        viewPager?.addOnPageChangeListener(this)
        updateTabs()
    }

    fun updateTabs() {
        // Returns quietly if no pager is set or its adapter is gone.
        val pager = viewPager?: return
        val adapter = pager.adapter?: return
        pageCount = adapter.count
        removeAllViews()
        // A count of 3 gives titles for pages 0, 1 and 2; a count of 0 gives the empty range 0..-1
        // and no tabs. Each title must be a String or null because of the cast below.
        val titles = (0..(pageCount-1)).map{pager.adapter?.getPageTitle(it)}
        for (title in titles) {
            addTab(title as String?)
        }
        // Only this tab turns white; the rest keep the minor color set in addTab, and an
        // out-of-range index yields null and is skipped.
        if (childCount > 0) {
            (getChildAt(currentPosition) as? TextView)?.setTextColor(Color.WHITE)
        }
    }

    private fun addTab(s: String?) {
        // Inflating against this parent without attaching keeps the XML LinearLayout params for
        // the addView below.
        val tabView = LayoutInflater.from(context).inflate(ResourceIds2.Layouts.layout_live_slide_text_tab, this, false)
        if (tabView is TextView) {
            tabView.setTextColor(ContextCompat.getColor(context, ResourceIds2.ColorIds.theme_color_live_text_minor_light))
            tabView.text = s
        }
        tabView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The index is looked up at click time, so it follows the tab's current place
                // among the children.
                val position = view?.let {indexOfChild(it)} ?: -1
                if (position != -1) {
                    if (viewPager?.getCurrentItem() != position) {
                        viewPager?.setCurrentItem(position)
                    }

                }
            }
        })
        addView(tabView)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Children are measured first, then the strip's own size is replaced: 3 pages give 228 by
        // 30 dp in pixels.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (pageCount > 0) {
            setMeasuredDimension(tabWidth * pageCount, tabHeight)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Assumes the child count matches pageCount, as updateTabs leaves it.
     */
    override fun onPageSelected(position: Int) {
        if (pageCount > 0) {
            for(index in 0..(pageCount - 1)) {
                val textView = getChildAt(index)
                if (index == position) {
                    (textView as? TextView)?.setTextColor(Color.WHITE)
                } else {
                    (textView as? TextView)?.setTextColor(ContextCompat.getColor(context, ResourceIds2.ColorIds.theme_color_live_text_minor_light))
                }
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Position 1 with offset 0.25 means a quarter of the way from tab 1 to tab 2.
        this.currentPosition = position
        this.positionOffset = positionOffset
        postInvalidate()
    }

    private fun updateIndicatorRect() {
        val currentTabView = getChildAt(currentPosition)
        var left = currentTabView.left.toFloat()
        var right = currentTabView.right.toFloat()
        // The last tab has no next one, so the pill sits exactly on it.
        if (currentPosition < pageCount - 1) {
            val nextTabView = getChildAt(currentPosition + 1)
            val nextTabLeft = nextTabView.left.toFloat()
            val nextTabRight = nextTabView.right.toFloat()
            // Linear interpolation: left 100, next left 200 and offset 0.25 give 125.
            left += positionOffset * (nextTabLeft - left)
            right += positionOffset * (nextTabRight - right)
        }
        indicatorRect = RectF(left, 0f, right, tabHeight.toFloat())
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (!isInEditMode) {
            // Drawn in onDraw, which runs before the children are drawn, so the pill covers the
            // background and the titles stay on top.
            drawBackground(canvas)
            drawIndicator(canvas)
        }
    }

    private fun drawIndicator(canvas: Canvas?) {
        if (pageCount > 0) {
            val height = getHeight()
            updateIndicatorRect()
            // Half the view height as corner radius gives round ends when the height equals
            // tabHeight.
            canvas?.drawRoundRect(indicatorRect, (height / 2).toFloat(), (height / 2).toFloat(), indicatorPaint)
        }
    }

    private fun drawBackground(canvas: Canvas?) {
        if (pageCount > 0) {
            val raidus = tabHeight / 2
            // Spans all tabs, with corners of half the tab height.
            backgroundRect = RectF(0f, 0f, (pageCount * tabWidth).toFloat(), tabHeight.toFloat())
            canvas?.drawRoundRect(backgroundRect, raidus.toFloat(), raidus.toFloat(), backgroundPaint)
        }
    }
}
