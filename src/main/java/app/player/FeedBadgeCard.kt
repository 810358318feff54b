/*
 * Draws a badge as a virtual FrameLayout backed by a native tint frame layout, with separate
 * foreground and background data. The attribute setters fill primaryRes for the foreground key and
 * secondaryRes for the background key. After parsing, named resources are resolved on a background
 * thread and applied to tintView on the UI thread. The card's own measure and layout hooks forward
 * to tintView. The INativeLayout callbacks lead back into the FrameLayout base.
 */
package app.player

import android.graphics.Canvas
import android.view.View
import bolts.Task
import com.bilibili.bilifeed.data.ResData
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache
import com.tmall.wireless.vaf.virtualview.layout.FrameLayout
import com.tmall.wireless.vaf.virtualview.view.nlayout.INativeLayout

class FeedBadgeCard(context: VafContext, viewCache: ViewCache) :
    FrameLayout(context, viewCache), INativeLayout {

    /**
     * Foreground data. Only its type 2 branch is applied to tintView.
     */
    private var primaryRes: ResData? = null
    /**
     * Background data, applied as a color for type 1 or as a drawable for type 2.
     */
    private var secondaryRes: ResData? = null

    private val tintView = TintFrameLayout2(context.activityContext)

    init {
        // Links tintView back to this card. The field initializer has already run, so tintView
        // exists here.
        tintView.virtualView = this
    }

    override fun onParseValueFinished() {
        super.onParseValueFinished()
        // Both names are resolved in one background task, foreground first. A null or empty name
        // skips that entry.
        Task.callInBackground<Unit> {

            primaryRes?.let {
                if (!it.name.isNullOrEmpty()) {
                    ResourceResolver.bindResource(mContext.activityContext, it)
                }
            }
            secondaryRes?.let {
                if (!it.name.isNullOrEmpty()) {
                    ResourceResolver.bindResource(mContext.activityContext, it)
                }
            }
        }.onSuccess({
            primaryRes?.let {
                if (it.type == 2) {
                    // Type 2 sets resId as the foreground drawable.
                    tintView.setForegroundResource(it.resId)

                }
            }
            secondaryRes?.let {
                // Type 1 comes from applyIntValue. A color of 0 with a resolved resId is taken as no
                // literal color, so the value is read from resId instead.
                if (it.type == 1) {
                    if (it.color == 0 && it.resId != 0) {
                        val resources = mContext.activityContext.resources
                        tintView.setTintBackgroundColor(
                            resources.getColor(
                                secondaryRes?.resId ?: 0
                            )
                        )
                    } else {
                        tintView.setTintBackgroundColor(it.color)
                    }

                } else if (it.type == 2) {
                    tintView.setTintBackgroundResource(it.resId)
                }
            }
        }, Task.UI_THREAD_EXECUTOR)
    }


    /**
     * The base class gets first chance at every key. Both handled keys create their ResData on
     * demand, store the int as a literal color and mark it type 1.
     */
    override fun setAttribute(key: Int, value: Int): Boolean {
        if (super.setAttribute(key, value)) {
            return true
        }
        return when (key) {
            // background attribute
            -1174893023 -> {
                if (secondaryRes == null) {
                    secondaryRes = ResData()
                }
                secondaryRes?.color = value
                secondaryRes?.type = 1
                return true
            }
            // foreground attribute
            2141758006 -> {
                if (primaryRes == null) {
                    primaryRes = ResData()
                }
                primaryRes?.color = value
                primaryRes?.type = 1
                return true
            }
            else -> super.setAttribute(key, value)
        }
    }

    /**
     * Only the name is stored, so color and type from the int setter for the same key are kept.
     */
    override fun setAttribute(key: Int, stringValue: String): Boolean {
        if (super.setAttribute(key, stringValue)) {
            return true
        }
        return when (key) {
            // background attribute
            -1174893023 -> {
                if (secondaryRes == null) {
                    secondaryRes = ResData()
                }
                secondaryRes?.name = stringValue
                return true
            }
            // foreground attribute
            2141758006 -> {
                if (primaryRes == null) {
                    primaryRes = ResData()
                }
                primaryRes?.name = stringValue

                return true
            }
            else -> super.setAttribute(key, stringValue)
        }
    }


    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Content measuring goes to the tint view. Base measuring is reached through onLayoutMeasure.
        tintView.measure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Hands layout to tintView's onLayout rather than to the FrameLayout base.
     */
    override fun onComLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        tintView.onLayout(changed, left, top, right, bottom)
    }

    /**
     * Calls super.onComMeasure explicitly because this class's onComMeasure only forwards to
     * tintView. Calling it here would never reach FrameLayout's own measuring.
     */
    override fun onLayoutMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onComMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Uses super for the same reason: the overridden onComLayout only forwards to tintView.
     */
    override fun onLayoutLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onComLayout(changed, left, top, right, bottom)
    }

    override fun comLayout(left: Int, top: Int, right: Int, bottom: Int) {
        // Records the origin here instead of calling super.comLayout, then places tintView at the
        // same bounds.
        mDrawLeft = left
        mDrawTop = top
        tintView.layout(left, top, right, bottom)
    }

    override fun layoutDraw(canvas: Canvas) {
        // This is the only card-level drawing. comDraw and onComDraw are empty, so the
        // base foreground is drawn from here alone.
        super.onComDraw(canvas)
    }

    /**
     * The host gets tintView as this card's native view.
     */
    override fun getNativeView(): View? {
        return tintView
    }

    override fun comDraw(canvas: Canvas) {
    }

    override fun onComDraw(canvas: Canvas) {
    }

    /**
     * Returns true for every instance.
     */
    override fun isContainer(): Boolean {
        return true
    }


    /**
     * Returns a new card on each build call.
     */
    class Factory : ViewBase.IBuilder {

        override fun build(context: VafContext, viewCache: ViewCache): ViewBase {
            return FeedBadgeCard(
                context,
                viewCache
            )
        }
    }
}
