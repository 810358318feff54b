/*
 * Splits a flat emoji list into fixed-size pages for a ViewPager, each page a grid RecyclerView
 * backed by EmojiAdapter. setItems stores the list and refreshes; getCount derives the page count
 * from it and instantiateItem hands each page its slice. Pages are cached by position in pageViews
 * and reused across destroy and re-create.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu

import android.content.Context
import android.graphics.Rect
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

import app.player.LiveLog

import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter.dipToPx

import kotlin.math.max

import tv.danmaku.android.log.BLog

class EmojiPagerAdapter(
    colNum: Int,
    rowNum: Int,
    private val listener: EmojiPanel.EmojiSelectListener?
) :
    PagerAdapter() {

    private val pageViews = SparseArray<EmojiPage>()
    private var items: ArrayList<String>? = null
    /**
     * Both dimensions are clamped to at least 1, so pageSize is never zero and getCount cannot
     * divide by zero.
     */
    private var rows = max(rowNum, 1)
    private val pageSize = max(colNum, 1) * rows

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var page: EmojiPage? = pageViews.get(position)
        if (page == null) {
            page = EmojiPage(container.context, rows, listener)
            pageViews.put(position, page)
        }
        page.items = getPageItems(position)

        container.addView(page.view)
        return page.view
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        if (LiveLog.isLevelEnabled(3)) {
            BLog.i("gift_panel", "3")
        }

        // Only the view is detached; the EmojiPage stays in pageViews and is reused by the next
        // instantiateItem for this position.
        container.removeView(pageViews[position]?.view)
    }

    override fun isViewFromObject(view: View, o: Any) = view == o

    /**
     * Ceiling division: 30 items with pageSize 16 give 30 / 16 = 1 plus 1 for the remainder 14, so
     * 2 pages; a null list gives 0.
     */
    override fun getCount() = items?.run {
        size / pageSize + if (size % pageSize == 0) 0 else 1
    } ?: 0

    fun setItems(items: ArrayList<String>) {
        this.items = items
        notifyDataSetChanged()
    }

    private fun getPageItems(index: Int): List<String>? {
        val items = items ?: return null
        // For index 1 with pageSize 16 and 30 items, start is 16 and end is min(30, 32) = 30, so
        // the last page holds 14; subList is a view over the stored list.
        val startIndex = index * pageSize
        val endIndex = minOf(items.size, startIndex + pageSize)
        return items.subList(startIndex, endIndex)
    }

    class EmojiPage(context: Context, rows: Int, listener: EmojiPanel.EmojiSelectListener?) {

        private val recyclerView: RecyclerView = RecyclerView(context)
        private val adapter: EmojiAdapter

        init {
            // rows becomes the span count; with the default vertical orientation, that is the
            // number of items across each grid line.
            val layoutManager = GridLayoutManager(context, rows)
            layoutManager.setRecycleChildrenOnDetach(true)

            val padding = dipToPx(context, 4f)
            val spacing = dipToPx(context, 12f)
            recyclerView.setPadding(padding, padding, padding, padding)
            recyclerView.layoutManager = layoutManager
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
            recyclerView.isHorizontalScrollBarEnabled = false
            recyclerView.isVerticalScrollBarEnabled = false
            recyclerView.addItemDecoration(GridSpacingDecoration(padding, spacing))

            adapter = EmojiAdapter(listener)
            recyclerView.adapter = adapter
        }

        var items: List<String>?
            get() = adapter.items
            set(value) {
                adapter.items = value
            }

        val view: View
            get() = recyclerView

        class GridSpacingDecoration(
            private val horizontalSpacing: Int,
            private val verticalSpacing: Int
        ) : RecyclerView.ItemDecoration() {
            /**
             * Every item gets the offset on both sides, so the gap between neighbours is twice the
             * value: 8dp horizontally and 24dp vertically with the values passed above.
             */
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.set(
                    horizontalSpacing, verticalSpacing,
                    horizontalSpacing, verticalSpacing
                )
            }
        }
    }
}
