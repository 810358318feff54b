/*
 * Spaces grid items by span size. Full rows of span 5 get vertical gaps, and single-span cells get
 * half a bottom gap plus equal side insets sized so that five 67dp cells fill the screen width.
 * Other span sizes and non-grid layout params get no offsets.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.area

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bilibili.base.BiliContext
import app.player.ScreenUtils

class GridSpacingDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val smallSpacing: Int = ScreenUtils.dpToPx(context, 12.0f)
    private val topSpacing: Int = ScreenUtils.dpToPx(context, 18.0f)
    private val mHeroSpace: Int by lazy { computeSpacing() }
    private val itemWidth: Int = ScreenUtils.dpToPx(context, 67.0f)
    /**
     * Read lazily from the application's display metrics, so the width is fixed at first use and
     * does not follow later rotation.
     */
    private val mScreenWidth: Int by lazy { BiliContext.application()!!.resources.displayMetrics.widthPixels }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (view.layoutParams is GridLayoutManager.LayoutParams) {
            val lp = view.layoutParams as GridLayoutManager.LayoutParams
            when (lp.spanSize) {
                5 -> {
                    // Adapter positions 0 and 1 get no top gap, so only later full-width rows are
                    // pushed down by 18dp.
                    if (parent.getChildAdapterPosition(view) > 1) {
                        outRect.top = topSpacing
                    }
                    outRect.bottom = smallSpacing
                }
                1 -> {
                    outRect.bottom = smallSpacing / 2
                    outRect.left = mHeroSpace
                    outRect.right = mHeroSpace
                }
            }
        }
    }

    // 一行五个条目时，把剩余宽度平分到每个条目的左右两侧
    private fun computeSpacing(): Int {
        // For example, on a 1440px-wide screen at density 3: 1440 - 72 - 1005 = 363, and 363 / 10
        // gives 36px per side. Screens too narrow to fit the cells clamp to 0.
        val width = mScreenWidth - 2 * smallSpacing - 5 * itemWidth
        return if (width > 0) width / 10 else 0
    }
}
