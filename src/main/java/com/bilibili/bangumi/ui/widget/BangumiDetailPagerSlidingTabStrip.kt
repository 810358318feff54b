/*
 * Tab strip that can show a two-line tab at position 1. generateTab inflates a title/subtitle
 * layout when that tab's title splits on '&' into exactly two parts. measureTabWidth sizes such a
 * tab as the sum of its two text widths so the strip gives it enough room. Every other tab is
 * built and measured by the base class.
 */
package com.bilibili.bangumi.ui.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.ResourceIds2
import tv.danmaku.bili.widget.PagerSlidingTabStrip

class BangumiDetailPagerSlidingTabStrip : PagerSlidingTabStrip {
    // the view's context (android-all's View has a field of this name, which an assignment here would set)
    val mContext: Context
        get() = context
    /**
     * Attribute set given at construction, kept as passed and possibly null.
     */
    val attrs: AttributeSet?

    constructor(mContext: Context) : this(mContext, null)

    constructor(mContext: Context, attrs: AttributeSet?) : this(mContext, attrs, 0)

    constructor(mContext: Context, attrs: AttributeSet?, defStyle: Int) : super(mContext, attrs, defStyle) {
        this.attrs = attrs
    }

    override fun generateTab(position: Int, title: CharSequence?): View {
        // a title of the form "title&subtitle" at position 1 gets a two-line tab
        val split = title.toString().split("&")
        // Example: "Episodes&12" at position 1 gives title "Episodes" and subtitle "12". "A&B&C"
        // splits into three parts and a null title becomes "null", so both fall back to the base
        // tab.
        val view = if (position == 1 && split.size == 2) {
            LayoutInflater.from(context).inflate(ResourceIds2.layout.bangumi_layout_video_tab_strip, this, false).apply {
                val tabTitle = findViewById<TextView>(ResourceIds2.id.tab_title)
                val subTitle = findViewById<TextView>(ResourceIds2.id.tab_sub_title)
                tabTitle.text = split[0]
                subTitle.text = split[1]
            }
        } else {
            super.generateTab(position, title)
        }
        return view
    }

    override fun measureTabWidth(title: View?): Float {
        // A ConstraintLayout child is taken to be the two-line tab. Its width is the title width
        // plus, if the subtitle is visible, the subtitle width and its left margin, e.g. 80 + 30 +
        // 8 = 118. A hidden subtitle adds 0.
        val finalTitle = title.let { child ->
            if (child is ConstraintLayout) {
                val text = child.findViewById<TextView>(ResourceIds2.id.tab_title)
                val titleWidth = super.measureTabWidth(text)
                val subTitle = child.findViewById<TextView>(ResourceIds2.id.tab_sub_title)
                val subTitleParam = subTitle.layoutParams as ViewGroup.MarginLayoutParams
                val subTitleWidth = if (subTitle.visibility == View.VISIBLE)
                    super.measureTabWidth(subTitle) + subTitleParam.leftMargin
                else 0F
                return@let subTitleWidth + titleWidth
            }
            super.measureTabWidth(title)
        }
        return finalTitle
    }
}
