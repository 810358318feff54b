/*
 * Places a subclass-supplied view into a parent container and keeps its layout in sync with
 * WatermarkParams. attach asks createView for the view, moves it into the parent if needed, then
 * applyLayout writes gravity, margins and visibility into its layout params. The view is
 * remembered only after a successful attach, and later params assignments reach onParamsChanged,
 * which reapplies the layout to that stored view. Before attach, or when createView returns null,
 * params changes have no visible effect.
 */
package tv.danmaku.biliplayer.features.watermark

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

abstract class ViewWatermark(params: WatermarkParams) : BaseWatermark(params) {

    private var view: View? = null

    /**
     * Returning null makes attach do nothing and leaves the watermark without a view.
     */
    protected open fun createView(context: Context, params: WatermarkParams): View? {
        return null
    }

    /**
     * Runs on every params assignment; without a prior successful attach there is no view and the
     * new params wait until attach.
     */
    override fun onParamsChanged() {
        if (view != null) {
            applyLayout(view!!)
        }
    }

    override fun attach(parent: ViewGroup) {
        val context = parent.context
        val view = createView(context, params)
        if (view != null) {
            // A view still held by another parent must be detached first, or adding it here would
            // fail.
            val viewParent = view.parent
            if (viewParent is ViewGroup && viewParent != parent) {
                viewParent.removeView(view)
            }
            // Skipping the add when the view is already a child lets attach be called again on the
            // same parent without adding it twice.
            if (parent.indexOfChild(view) < 0) {
                parent.addView(view, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            }

            // Layout is applied after the add so the view already has this parent when
            // findMarginParams chooses a layout-params type.
            applyLayout(view!!)
            this.view = view
        }
    }

    //
    // Layout
    //
    private fun applyLayout(view: View?) {
        // Gravity is set before the margins, and the params object is assigned back to the view
        // last so the view picks up all changes together.
        val lp = findMarginParams(view)
        applyGravity(lp)
        lp.leftMargin = params!!.marginLeft
        lp.rightMargin = params!!.marginRight
        lp.bottomMargin = params!!.marginBottom
        lp.topMargin = params!!.marginTop
        view!!.layoutParams = lp
        // Any value other than VISIBLE, including INVISIBLE, ends up as GONE.
        if (params!!.visibility == View.VISIBLE) {
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Only the three listed layout-params types get gravity; a plain MarginLayoutParams keeps
     * margins only.
     */
    private fun applyGravity(layoutParams: ViewGroup.LayoutParams?) {
        if (layoutParams is FrameLayout.LayoutParams) {
            layoutParams.gravity = params!!.gravity
        } else if (layoutParams is LinearLayout.LayoutParams) {
            layoutParams.gravity = params!!.gravity
        } else if (layoutParams is RelativeLayout.LayoutParams) {
            // Clearing the four edge rules first keeps a changed gravity from leaving earlier
            // alignments in place.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
            // Bottom wins over top and left over right, so each axis gets at most one edge rule.
            if (params!!.isBottom) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            } else if (params!!.isTop) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
            if (params!!.isLeft) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            } else if (params!!.isRight) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }
            if (params!!.isCenterHorizontal) {
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            }
            if (params!!.isCenterVertical) {
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            }
        }
    }

    /**
     * Existing margin params are reused so their other settings survive; otherwise a type matching
     * the parent is built so gravity can be applied.
     */
    private fun findMarginParams(view: View?): ViewGroup.MarginLayoutParams {
        var lp = view!!.layoutParams
        if (lp !is ViewGroup.MarginLayoutParams) {
            val parent = view.parent
            lp = if (parent is FrameLayout) {
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else if (parent is LinearLayout) {
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else if (parent is RelativeLayout) {
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        return lp as ViewGroup.MarginLayoutParams
    }
}
