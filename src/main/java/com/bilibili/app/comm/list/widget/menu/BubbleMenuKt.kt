/*
 * Shows a popup menu of list items inside a bubble window placed next to an anchor view.
 * showMenuAt rejects a null anchor or empty list, picks an alignment from where the anchor sits
 * horizontally, and calls createMenu. createMenu inflates the bubble layout, sets its side offsets
 * and connects a RecyclerView adapter whose clicks close the window before running the item's
 * handler. showMenuAt then limits the window against an enclosing RecyclerView's top or a TabHost
 * at the screen bottom, sets the width bounds and shows it.
 */
@file:JvmName("BubbleMenuKt")

package com.bilibili.app.comm.list.widget.menu

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.app.comm.list.widget.bubble.BubbleLayout
import com.bilibili.app.comm.list.widget.bubble.BubblePopupWindow
import com.bilibili.lib.homepage.widget.TabHost
import kotlin.math.roundToInt
import resources.R

/**
 * These dp sizes are converted to pixels once, when the file's class loads, using the system
 * display metrics rather than any Context's.
 */
private val MIN_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200f, Resources.getSystem().displayMetrics).toInt()

private val MAX_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 316f, Resources.getSystem().displayMetrics).toInt()

private val EDGE_MARGIN = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics).toInt()

private val ARROW_OFFSET = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, Resources.getSystem().displayMetrics).toInt()

private val ITEM_PADDING = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics).toInt()

private val SMALL_OFFSET = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt()

/**
 * Public getters let code outside this file, including Java callers, read the private pixel sizes.
 */
fun getEdgeMargin(): Int = EDGE_MARGIN
fun getArrowOffset(): Int = ARROW_OFFSET
fun getItemPadding(): Int = ITEM_PADDING

/**
 * A negative xOffset or rightOffset falls back to SMALL_OFFSET. menuWidth is applied only when
 * positive, so -1 keeps the width from the inflated layout.
 */
@JvmOverloads
fun Context.createMenu(
        dataList: List<BaseListMenuItem>,
        alignment: Int,
        xOffset: Int, rightOffset: Int,
        menuWidth: Int): BubblePopupWindow {
    val bubbleLayout = LayoutInflater.from(this)
            .inflate(R.layout.bili_app_pegasus_menu_window, null) as BubbleLayout

    val bubblePopupWindow = BubblePopupWindow(bubbleLayout)
    bubblePopupWindow.setXOffset(if (xOffset < 0) SMALL_OFFSET else xOffset)
    bubblePopupWindow.setRightOffset(if (rightOffset < 0) SMALL_OFFSET else rightOffset)
    // The shadow padding is subtracted after the fallback. For example, a 36px fallback with
    // shadowPadding 4.6 gives 36 - 5 = 31.
    bubblePopupWindow.setXOffset(bubblePopupWindow.getXOffset() - bubbleLayout.shadowPadding.roundToInt())
    bubblePopupWindow.setRightOffset(bubblePopupWindow.getRightOffset() - bubbleLayout.shadowPadding.roundToInt())
    bubblePopupWindow.setAlignment(alignment)

    val adapter = BaseListMenuItemAdapter(dataList, object : OnMenuItemClickListener {
        override fun onItemClick(view: View, item: BaseListMenuItem) {
            // The window is dismissed before the item's handler runs. An item with a null
            // clickHandler just closes the menu.
            bubblePopupWindow.dismiss()
            item.clickHandler?.invoke(view)
        }
    })
    // If the layout has no recycler_view, the popup is still returned, with no rows.
    bubbleLayout.findViewById<RecyclerView>(R.id.recycler_view)?.apply {
        addItemDecoration(MenuDividerDecoration())
        this.adapter = adapter
        if (menuWidth > 0) {
            layoutParams.width = menuWidth
        }
    }

    return bubblePopupWindow
}

/**
 * Returns null without showing anything when the anchor is null, the list is empty, or topOnly is
 * set and the anchor is clipped.
 */
@JvmOverloads
fun Context.showMenuAt(
        anchor: View?,
        dataList: List<BaseListMenuItem>,
        fillParent: Boolean = false,
        arrowOffset: Int = ARROW_OFFSET,
        topOnly: Boolean = false): BubblePopupWindow? {

    if (anchor == null || dataList.isEmpty()) {
        return null
    }

    val (anchorX, anchorY) = getScreenLocation(anchor)
    val visibleFrame = getVisibleFrame(anchor)

    // The anchor's screen x is compared with half the frame width. With a 1080px frame and an
    // anchor at x=300, 540 >= 300 gives 1, or 0 for a single non-fillParent item. At x=700 the
    // result is 2.
    val alignment = when {
        // single item, anchor on left half part
        dataList.size == 1 && !fillParent && visibleFrame.width() / 2 >= anchorX -> 0

        // anchor on left half part
        visibleFrame.width() / 2 >= anchorX -> 1

        // anchor on right half part
        else -> 2
    }

    // For alignment 2 the arrow offset goes on the right side and SMALL_OFFSET on the left;
    // otherwise the two are swapped. A single non-fillParent item passes -1 to keep the layout
    // width; every other menu is forced to MAX_WIDTH.
    val bubbleWindow = createMenu(
            dataList,
            alignment,
            if (alignment == 2) SMALL_OFFSET else arrowOffset,
            if (alignment == 2) arrowOffset else SMALL_OFFSET,
            if (dataList.size == 1 && !fillParent) -1 else MAX_WIDTH)

    var shouldHide = false

    val recyclerView = findParentRecyclerView(anchor)
    if (recyclerView != null) {
        val (_, listTop) = getScreenLocation(recyclerView)
        // The anchor's bottom, minus its bottom padding, at or above the list's top means it has
        // scrolled out above the list. The window is then limited to that top.
        if (anchor.height + anchorY - anchor.paddingBottom <= listTop) {
            // anchor ends above the list top
            bubbleWindow.setTopLimit(listTop)
            shouldHide = true
        } else {
            val rootView = anchor.rootView

            val tabHost = findTabHost(rootView)
            tabHost?.run {
                // If the padded anchor top reaches the band a TabHost covers at the frame bottom,
                // the window is limited above it. For example, a frame bottom of 2000 and a tab
                // height of 150 give a limit of 1850.
                if (anchorY + anchor.paddingTop >= visibleFrame.bottom - tabHost.height) {
                    bubbleWindow.setBottomLimit(visibleFrame.bottom - tabHost.height)
                    shouldHide = true
                }
            }

        }
    }

    // shouldHide cancels the popup only when topOnly is set. Otherwise the limited window is still
    // shown.
    if (topOnly && shouldHide) {
        return null
    }

    // The width bounds are set here, not in createMenu, so menus built directly with createMenu
    // lack them.
    bubbleWindow.setMinWidth(MIN_WIDTH)
    bubbleWindow.setMaxWidth(MAX_WIDTH)
    bubbleWindow.showAtAnchor(anchor)
    return bubbleWindow
}

/**
 * Starts at the view's parent, so the view itself is never returned even if it is a RecyclerView.
 */
private fun findParentRecyclerView(view: View): RecyclerView? {
    var parent = view.parent
    while (parent != null) {
        if (parent is RecyclerView) {
            return parent
        }
        parent = parent.parent
    }

    return null
}

/**
 * Depth-first search that returns the first TabHost in child order. The `?: continue` moves on to
 * the next child when a subtree has none.
 */
private fun findTabHost(view: View): TabHost? {
    if (view is TabHost) {
        return view
    } else {
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                return findTabHost(view.getChildAt(index)) ?: continue
            }
        } else {
            return null
        }
    }
    return null
}

/**
 * Returns the screen [x, y], which callers destructure.
 */
private fun getScreenLocation(view: View): IntArray {
    val out = IntArray(2)
    view.getLocationOnScreen(out)
    return out
}

/**
 * Fills the rectangle of the anchor's window that is visible on screen, excluding areas such as
 * the status bar.
 */
private fun getVisibleFrame(view: View): Rect {
    val r = Rect()
    view.rootView.getWindowVisibleDisplayFrame(r)
    return r
}
