/*
 * Shows a home feed tab as a two-column vertical staggered grid and pages in more items as the
 * user scrolls. newInstance stores the tab type and feedAbtestType in the arguments bundle. The
 * scroll listener sends loadMore to the view model when the end of the list comes into view, and
 * passes scroll-state changes on to scrollListener. refreshAdapter reports the topmost visible
 * position across both columns to the adapter.
 */
package com.mall.ui.home2.view

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager

class HomeFallFragment : HomeSubFragment() {

    companion object {
        fun newInstance(tabType: Int, feedAbtestType: Int): HomeFallFragment {

            val bundle = Bundle()
            bundle.putInt("tab_type", tabType)
            val fragment = HomeFallFragment()
            bundle.putInt("feed_abtest_type", feedAbtestType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    override fun addScrollListeners() {
        val staggeredGridLayoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, i: Int, i1: Int) {
                val childCount = recyclerView.childCount
                // With no children attached there is nothing to measure, so the end check is
                // skipped.
                if (childCount > 0) {
                    val lastChildView = recyclerView.getChildAt(childCount - 1)
                    val outerAdapter = recyclerView.adapter
                    // The last attached child's adapter position is checked against the final
                    // index. With 20 items, a last child at position 19 counts as the bottom.
                    val lastPosition = recyclerView.getChildAdapterPosition(lastChildView)
                    if (lastPosition >= outerAdapter!!.itemCount - 1) {
                        //滑动到底部，
                        val mallHomeViewModel = viewModel
                        // onScrolled keeps firing while the end stays in view, so the loadState
                        // check is the only gate in front of repeated loadMore calls.
                        // setLoadingMore(true) then tells the adapter that a load is in progress.
                        if (mallHomeViewModel != null && mallHomeViewModel.loadState == 2) {
                            mallHomeViewModel.loadMore(tabType, feedAbtestType)
                            adapter.setLoadingMore(true)
                        }
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (scrollListener != null) {
                    scrollListener!!.onScrollStateChanged(newState)
                }
            }

        })
        recyclerView.itemAnimator = null
    }

    override fun refreshAdapter() {
        // The array size must match the two spans set in createLayoutManager, because
        // findFirstVisibleItemPositions fills one entry per column.
        val firstCompletelyVisibleItemPositions = IntArray(2)
        val staggeredGridLayoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager
        staggeredGridLayoutManager.findFirstVisibleItemPositions(firstCompletelyVisibleItemPositions)
        // The smaller entry is the topmost visible item. For example, [4, 3] gives 3, and partly
        // shown items count.
        val firstCompletelyVisibleItemPosition = if (firstCompletelyVisibleItemPositions[0] > firstCompletelyVisibleItemPositions[1])
            firstCompletelyVisibleItemPositions[1] else firstCompletelyVisibleItemPositions[0]
        adapter.onItemsVisible(firstCompletelyVisibleItemPosition, adapter.getBodyCount())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
