/*
 * Linear layout manager whose smooth scrolls use a custom scroller. The scroller moves at a fixed
 * time per pixel and stops with the target view centred in the list.
 */
package com.bilibili.bangumi.ui.widget

import android.content.Context
import android.graphics.PointF
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics

class SmoothScrollSpeedFixedLinearLayoutManger(
        context: Context,
        orientation: Int,
        reverseLayout: Boolean
) : FixedLinearLayoutManager(context, orientation, reverseLayout) {

    /**
     * Each call builds a new scroller; startSmoothScroll replaces any smooth scroll already
     * running.
     */
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val context = recyclerView.context
        val scroller = SpeedScroller(context)
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    private inner class SpeedScroller(context: Context) : LinearSmoothScroller(context) {

        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            // Delegates to the layout manager so the direction follows its orientation and reverse
            // layout.
            return this@SmoothScrollSpeedFixedLinearLayoutManger.computeScrollVectorForPosition(targetPosition)
        }

        // Centers the target view inside the box, ignoring the snap preference
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            // With box 0..1000 and view 1200..1400, the box middle is 500 and the view middle
            // 1300, giving -800, which shifts the view 800 px toward the start.
            val mid1 = (boxStart + (boxEnd - boxStart) / 2) - (viewStart  + (viewEnd - viewStart) / 2)
            return mid1
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Returned without reading the display metrics, so every density scrolls at 0.2 ms per
            // pixel; 1000 px takes about 200 ms.
            return 0.2f
        }

        override fun getVerticalSnapPreference(): Int {
            return SNAP_TO_START
        }
    }

}
