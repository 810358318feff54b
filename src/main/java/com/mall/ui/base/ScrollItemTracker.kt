/*
 * Reports which adapter positions are mostly on screen each time an attached RecyclerView comes to
 * rest. attachToRecyclerView registers the private scroll listener. On every scroll-state change
 * that listener rebuilds a VisibleItemFinder. Only in the idle state does it work out the edge
 * positions, store them and pass them to the listener given to setListener.
 */
package com.mall.ui.base

import android.support.v7.widget.RecyclerView

class ScrollItemTracker {

    /**
     * These values persist between idle events, so a side whose edge view is null reports the
     * value from the previous idle event.
     */
    private var firstVisible: Int = 0
    private var lastVisible: Int = 0

    private var recyclerView: RecyclerView? = null

    private var visibleFinder: VisibleItemFinder? = null

    private var listener: OnVisibleRangeListener? = null

    interface OnVisibleRangeListener {
        fun onItemsVisible(firstVisibleItem: Int, lastVisibleItem: Int)
    }

    fun attachToRecyclerView(recyclerView: RecyclerView?) {
        recyclerView?.let {
            this.recyclerView = it
            this.recyclerView?.addOnScrollListener(scrollListener)
        }
    }

    fun setListener(listener: OnVisibleRangeListener) {
        this.listener = listener
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, scrollState: Int) {
            super.onScrollStateChanged(recyclerView, scrollState)
            visibleFinder = VisibleItemFinder.create(recyclerView)

            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                val topView = visibleFinder?.findTopView()
                val pos1 = visibleFinder?.topPositionOf(topView)
                val pos2 = visibleFinder?.visibleBottom()
                val bottomView = visibleFinder?.findBottomView()
                val pos3 = visibleFinder?.bottomPositionOf(bottomView)

                // An edge item only counts when more than half of it is on screen
                if (topView != null) {
                    // Example: top -30 and height 100 give -30 + 50 = 20 > 0, so pos1 counts; top
                    // -60 gives -10, so pos1 + 1 is reported.
                    firstVisible = if (topView.top + topView.height / 2 > 0) {
                        pos1!!
                    } else {
                        pos1!! + 1
                    }
                }

                if (bottomView != null) {
                    // pos2 serves as the visible bottom edge: with pos2 800, top 760 and height
                    // 100, 40 is not over 50, so pos3 - 1 is reported.
                    lastVisible = if ((pos2!! - bottomView.top) > (bottomView.height / 2)) {
                        pos3!!
                    } else {
                        pos3!! - 1
                    }
                }

                listener?.let {
                    // This clamp runs only when a listener is set, so the listener never receives
                    // a last position below the first.
                    if (lastVisible <= firstVisible) {
                        lastVisible = firstVisible
                    }
                    it.onItemsVisible(firstVisible, lastVisible)
                }
            }
        }
    }
}
