/*
 * Extends CoordinatorLayout so that layout requests left pending after window insets change are
 * pushed through. dispatchApplyWindowInsets sets a flag, and while that flag is set each onLayout
 * posts a task. The task runs after the current layout pass, clears the flag and forces layout
 * along the affected view paths.
 */
package tv.danmaku.bili.ui.video.widgets

import android.content.Context
import android.support.design.widget.CoordinatorLayout
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.WindowInsets

/**
 * Once window insets have been dispatched, re-checks the view tree after the next layout pass
 * and forces a layout on every view that still requests one, together with all of its ancestors.
 */
class VideoDetailAncestorLayout: CoordinatorLayout {
    private var layoutPending = false

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    override fun dispatchApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        layoutPending = true
        return super.dispatchApplyWindowInsets(insets)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (layoutPending) {
            // Removing the task before posting it keeps at most one task queued, however many
            // layout passes occur before it runs.
            removeCallbacks(relayoutTask)
            post(relayoutTask)
        }
        super.onLayout(changed, l, t, r, b)
    }

    private fun markSubtreeForLayout(view: View): Boolean {
        var marked = false
        if (view is ViewGroup) {
            // map visits every child before any is checked, so all pending children are forced;
            // calling any alone would stop at the first true.
            marked = (0 until view.childCount).map { markSubtreeForLayout(view.getChildAt(it)) }.any { it }
        }
        // A view is forced if it requested layout itself or lies on the path to a descendant that
        // did, so true propagates up to this layout.
        if (marked || view.isLayoutRequested) {
            view.forceLayout()
            return true
        }
        return false
    }

    /**
     * forceLayout only sets a View's flag; the non-View root parent gets requestLayout, which
     * schedules the traversal that re-lays out the flagged chain.
     */
    private fun requestLayoutUpward() {
        var ancestor: ViewParent? = this
        while (ancestor != null) {
            if (ancestor is View) {
                ancestor.forceLayout()
            } else {
                ancestor.requestLayout()
            }
            ancestor = ancestor.parent
        }
    }

    private val relayoutTask = Runnable {
        layoutPending = false
        if (markSubtreeForLayout(this)) {
            requestLayoutUpward()
        }
    }
}
