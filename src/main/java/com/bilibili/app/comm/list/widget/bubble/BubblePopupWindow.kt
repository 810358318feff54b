/*
 * Shows a bubble-shaped popup next to an anchor view and sizes and positions it to fit the visible
 * window frame. showAtAnchor picks the side of the anchor with more room and sets the arrow
 * direction. It measures the bubble and clamps its size, computes x and y within the limits, then
 * shows the popup. A one-shot global layout listener runs after the bubble is laid out on screen.
 * It then centres the arrow on the anchor through updateArrowOffset and dims the window behind the
 * popup through setDimBehind.
 */
package com.bilibili.app.comm.list.widget.bubble

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.PopupWindow

/**
 * The constructor throws IllegalArgumentException unless the view is a BubbleLayout, so the casts
 * to BubbleLayout further down cannot fail.
 */
class BubblePopupWindow(private val mBubbleLayout: View) : PopupWindow(mBubbleLayout) {

    private var mXOffset = 0

    private var mTopOffset = 0

    private var mBottomOffset = 0

    private var mRightOffset = 0

    private var mTopLimit = 0

    private var mBottomLimit = 0

    private var mIncludePadding = true

    // 0: centered on the anchor, 1: aligned to the left limit, 2: aligned to the right limit
    private var mAlignment = 0

    private var mMaxWidth = -1

    private var mMinWidth = -1

    private var mMinHeight = -1

    private var mMaxHeight = -1

    init {
        if (mBubbleLayout !is BubbleLayout) {
            throw IllegalArgumentException("the class type of bubbleLayout must be BubbleLayout!")
        }
        mBubbleLayout.arrowOrientation = 1
        isFocusable = true
        inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        setBackgroundDrawable(ColorDrawable())
    }


    fun getBubbleLayout(): View {
        return mBubbleLayout
    }

    fun setXOffset(xOffset: Int) {
        this.mXOffset = xOffset
    }

    fun getXOffset(): Int {
        return mXOffset
    }

    fun setRightOffset(rightOffset: Int) {
        this.mRightOffset = rightOffset
    }

    fun getRightOffset(): Int {
        return mRightOffset
    }

    fun setTopLimit(topLimit: Int) {
        this.mTopLimit = topLimit
    }

    fun setBottomLimit(bottomLimit: Int) {
        this.mBottomLimit = bottomLimit
    }

    fun setAlignment(alignment: Int) {
        this.mAlignment = alignment
    }

    fun setMaxWidth(maxWidth: Int) {
        this.mMaxWidth = maxWidth
    }

    fun setMinWidth(minWidth: Int) {
        this.mMinWidth = minWidth
    }

    fun showAtAnchor(anchor: View) {
        val bubbleLayout = mBubbleLayout as BubbleLayout
        mBubbleLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed on its first call, so the arrow update and dimming run
                // once per showAtAnchor, after the popup has real screen coordinates.
                contentView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                updateArrowOffset(anchor)
                setDimBehind(mBubbleLayout)
            }
        })

        val anchorLocation = IntArray(2)
        anchor.getLocationOnScreen(anchorLocation)

        val anchorX = anchorLocation[0]
        val anchorY = anchorLocation[1]
        val anchorWidth = anchor.width
        val anchorHeight = anchor.height
        val windowFrame = getWindowFrame(anchor)

        val leftLimit = windowFrame.left + mXOffset
        // mTopLimit is used only when it lies below the frame top. For example, with a frame top
        // of 72 and mTopLimit 0, the limit becomes 72 + mTopOffset.
        val topLimit = if (mTopLimit > windowFrame.top) mTopLimit else windowFrame.top + mTopOffset
        val rightLimit = windowFrame.right - mRightOffset
        val bottomLimit = if (mBottomLimit > 0 && mBottomLimit < windowFrame.bottom) mBottomLimit else windowFrame.bottom - mBottomOffset

        // This is the room above the anchor, and the bubble may overlap the anchor's top padding.
        // For example, anchorY 500, topLimit 72 and paddingTop 10 give 438.
        val topSpaceLimit = anchorY - topLimit + if (mIncludePadding) anchor.paddingTop else 0
        val bottomSpaceLimit = bottomLimit - (anchorY + anchorHeight) + if (mIncludePadding) anchor.paddingBottom else 0
        // On a tie the bubble goes below the anchor.
        val isUp = topSpaceLimit > bottomSpaceLimit

        // 4 when the bubble is shown above the anchor, 2 when below
        bubbleLayout.setArrowDirection(
                if (isUp) {
                    4
                } else {
                    2

                })

        // Measuring with UNSPECIFIED specs gives the bubble's natural size before any clamping.
        val widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        val heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        mBubbleLayout.measure(widthSpec, heightSpec)

        // A width already set on the PopupWindow takes priority over the measured width. Either
        // value is capped to the frame width minus both side offsets, and mMaxWidth is applied
        // after mMinWidth, so the maximum wins when they conflict.
        val originWidth = if (width > 0) width else bubbleLayout.measuredWidth
        var popupWidth = minOf(windowFrame.width() - mXOffset - mRightOffset, originWidth)
        if (mMinWidth > 0) popupWidth = maxOf(popupWidth, mMinWidth)
        if (mMaxWidth > 0) popupWidth = minOf(popupWidth, mMaxWidth)

        var popupHeight = if (height > 0) height else bubbleLayout.measuredHeight
        // The height is only cut to the chosen side's room when the bubble fits on neither side.
        if (popupHeight > topSpaceLimit && popupHeight > bottomSpaceLimit) {
            popupHeight = if (isUp) topSpaceLimit else bottomSpaceLimit
        }
        if (mMinHeight > 0) popupHeight = maxOf(popupHeight, mMinHeight)
        if (mMaxHeight > 0) popupHeight = minOf(popupHeight, mMaxHeight)


        var x = when (mAlignment) {
            0 -> {
                // The popup is centred on the anchor, then shifted right if it crosses leftLimit
                // or left if it crosses rightLimit. For example, anchorX 100, anchorWidth 40 and
                // popupWidth 200 give x = 20, with no shift when the limits are 0 and 1080.
                val tempPopupX = anchorX + (anchorWidth - popupWidth) / 2
                val tempDx = leftLimit - (anchorX + anchorWidth / 2 - popupWidth / 2)
                var finalX = tempPopupX
                if (tempDx > 0) {
                    finalX = finalX + tempDx
                }
                val dx = anchorX + anchorWidth / 2 + popupWidth / 2 - rightLimit
                if (dx > 0) {
                    finalX = finalX - dx
                }

                finalX
            }
            // This reduces to leftLimit.
            1 -> anchorX - (anchorX - leftLimit)
            // This reduces to rightLimit - popupWidth.
            2 -> anchorX - (anchorX + popupWidth - rightLimit)
            else -> anchorX
        }

        val y = if (isUp) {
            anchorY - (popupHeight - if (mIncludePadding) anchor.paddingTop else 0)
        } else {
            anchorY + anchorHeight - if (mIncludePadding) anchor.paddingBottom else 0
        }
        // The final clamp keeps the popup inside the limits. When the popup is wider than the
        // range, the right edge wins because minOf is applied last.
        x = minOf(maxOf(x, leftLimit), rightLimit - popupWidth)
        val finalY = minOf(maxOf(y, topLimit), bottomLimit - popupHeight)

        setWidth(popupWidth)
        setHeight(popupHeight)
        // With Gravity.NO_GRAVITY, x and finalY are taken from the top-left corner.
        showAtLocation(anchor, Gravity.NO_GRAVITY, x, finalY)
    }

    private fun getWindowFrame(anchor: View): Rect {
        val result = Rect()
        // The visible display frame leaves out areas covered by system decorations such as the
        // status bar.
        anchor.rootView.getWindowVisibleDisplayFrame(result)
        return result
    }

    /**
     * Puts the arrow's centre under the centre of the anchor's content area, measured from the
     * bubble's left edge. For example, anchor x 300, bubble x 200, padding 10/10, width 60 and
     * arrowWidth 20 give 100 + 10 + 20 - 10 = 120.
     */
    fun updateArrowOffset(anchorView: View) {
        val bubbleLayout = mBubbleLayout as BubbleLayout
        var location = IntArray(2)
        mBubbleLayout.getLocationOnScreen(location)
        val bubbleX = location[0]
        anchorView.getLocationOnScreen(location)
        val anchorViewX = location[0]
        val offset = anchorViewX - bubbleX +
                anchorView.paddingLeft +
                (anchorView.width - anchorView.paddingLeft - anchorView.paddingRight) / 2f -
                bubbleLayout.bubbleDrawable.layoutParams.arrowWidth / 2f
        bubbleLayout.setArrowOffset(offset)
        // The path is rebuilt after the offset changes, so the drawable draws the arrow at its new
        // place.
        bubbleLayout.bubbleDrawable.updatePath()
    }

    /**
     * Walks up the parent chain to the first view whose layout params are
     * WindowManager.LayoutParams, which is the popup's window root. It adds dimming at 0.3 and
     * stops; if no such view is found, nothing changes.
     */
    private fun setDimBehind(view: View) {
        var currentView: View? = view
        while (currentView != null) {
            val layoutParams = currentView.layoutParams
            if (layoutParams is WindowManager.LayoutParams) {
                val layoutParams = layoutParams as WindowManager.LayoutParams
                val context = view.context
                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

                // FLAG_DIM_BEHIND is OR-ed into the existing flags, so the popup's own flags are kept.
                layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                layoutParams.dimAmount = 0.3f

                windowManager.updateViewLayout(currentView, layoutParams)
                return
            }

            val parent = currentView.parent
            currentView = if (parent is View) parent else null
        }

    }

    companion object

}
