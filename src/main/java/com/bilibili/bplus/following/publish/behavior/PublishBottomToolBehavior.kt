/*
 * Keeps a child view pinned to the bottom of a CoordinatorLayout, riding on top of a
 * PublishBottomView sheet when one is present and shown. On the first layout it scans the parent
 * for a PublishBottomView, holds it by weak reference, takes its PublishHalfBehavior and stores
 * that behavior's peekHeight as maxOffset. After that, layoutDependsOn picks the sheet as the
 * dependency while the sheet is shown, and a ListenSoftKeyView otherwise. onDependentViewChanged
 * then moves the child through its y value, after onLayoutChild has placed it flush with the
 * bottom.
 */
package com.bilibili.bplus.following.publish.behavior

import android.content.Context
import android.support.design.widget.CoordinatorLayout
import android.util.AttributeSet
import android.view.View
import com.bilibili.bplus.following.publish.behavior.view.PublishBottomView
import com.bilibili.bplus.following.widget.ListenSoftKeyView
import java.lang.ref.WeakReference

class PublishBottomToolBehavior : CoordinatorLayout.Behavior<View> {

    var bottomViewRef: WeakReference<View>? = null

    var bottomSheetBehavior: PublishHalfBehavior<View>? = null

    var maxOffset = 0

    constructor() : super()

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // The sheet becomes the dependency only once its behavior has been found and the sheet is
        // still alive and shown.
        if (bottomSheetBehavior != null && updateLayoutWithBottomSheet()) {
            return dependency is PublishBottomView
        }
        return dependency is ListenSoftKeyView
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        if (dependency is PublishBottomView) {
            // The child follows the sheet's top but never rises above the peek line: with parent
            // height 1000 and maxOffset 300, a sheet at y 600 gives max(700, 600) = 700, and a
            // sheet at y 800 gives 800; a 100 px child then sits at 600 or 700.
            val offset = Math.max(parent.height - maxOffset.toFloat(), dependency.y)
            child.y = offset - child.height
        } else {
            // Any other dependency just keeps the child flush with the parent's bottom edge.
            child.y = (parent.height - child.height).toFloat()
        }
        return super.onDependentViewChanged(parent, child, dependency)
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        parent.onLayoutChild(child, layoutDirection)
        // The scan runs only until a behavior is found, so later layouts reuse the cached sheet
        // and peek height.
        if (bottomSheetBehavior == null) {
            val childCount = parent.childCount
            for (i in 0..childCount) {
                if (parent.getChildAt(i) is PublishBottomView) {
                    bottomViewRef = WeakReference(parent.getChildAt(i))
                    bottomSheetBehavior = PublishHalfBehavior.from(bottomViewRef?.get())
                    // The peek height is read once here, so later changes to it do not move
                    // maxOffset.
                    maxOffset = bottomSheetBehavior!!.peekHeight
                    break
                }
            }
        }
        // Always laid out at the parent's bottom across its full width; dependency changes adjust
        // y afterwards.
        child.layout(0, (parent.height - child.height), parent.right, parent.height)
        return true
    }

    private fun updateLayoutWithBottomSheet(): Boolean {
        val view = bottomViewRef?.get()
        // True only while the weakly held sheet has not been collected and isShown reports it,
        // which requires it and its ancestors to be visible.
        return bottomViewRef?.get() != null && (view?.isShown ?: false)
    }
}
