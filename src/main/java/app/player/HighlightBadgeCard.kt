/*
 * Draws a badge on a native tint frame layout, with separate foreground and background data.
 * applyIntValue and applyStringValue fill primaryRes for the foreground key and secondaryRes for
 * the background key. bindResources resolves named resources in the lambda given to Task.a, then
 * applies the results to tintView in the lambda passed to c with Task.b. The card's content hooks
 * forward to tintView. measureSelf, layoutSelf and drawSelf reach the BaseAdCard versions.
 */
package app.player

import android.graphics.Canvas
import android.view.View
import bolts.Task
import com.bilibili.bilifeed.data.ResData

/**
 * Covers the deprecated Resources.getColor(int) call in bindResources.
 */
@Suppress("DEPRECATION")
class HighlightBadgeCard(context: ComponentContext, viewCache: ViewCache2) :
    BaseAdCard(context, viewCache), Measurable {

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
        tintView.virtualView = this
    }

    override fun bindResources() {
        super.bindResources()

        Task.a<Unit> {

            // Foreground is resolved before background. A null or empty name skips that entry.
            primaryRes?.let {
                if (!it.name.isNullOrEmpty()) {
                    ResourceResolver.bindResource(viewContext.activityContext, it)
                }
            }
            secondaryRes?.let {
                if (!it.name.isNullOrEmpty()) {
                    ResourceResolver.bindResource(viewContext.activityContext, it)
                }
            }
        }.c({

            primaryRes?.let {
                if (it.type == 2) {
                    tintView.setForegroundResource(it.resId)

                }
            }

            secondaryRes?.let {
                // Type 1 is a literal color from applyIntValue. A color of 0 with a resolved resId
                // counts as unset, so the color is looked up from resId.
                if (it.type == 1) {
                    // Color 0 with resId 7 reads color resource 7. Color 0 with resId 0 goes to
                    // the else branch and sets color 0.
                    if (it.color == 0 && it.resId != 0) {
                        val resources = viewContext.activityContext.resources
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
        }, Task.b)

    }


    /**
     * Both handled keys create their ResData on demand, store the int as a literal color and mark
     * it type 1. This only happens if the base class rejects the key.
     */
    override fun applyIntValue(key: Int, value: Int): Boolean {
        if (super.applyIntValue(key, value)) {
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
            else -> super.applyIntValue(key, value)
        }
    }

    /**
     * Only the name is stored, so color and type from applyIntValue for the same key are kept.
     */
    override fun applyStringValue(key: Int, stringValue: String): Boolean {
        if (super.applyStringValue(key, stringValue)) {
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
            else -> super.applyStringValue(key, stringValue)
        }
    }


    override fun measureContent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        tintView.measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun layoutContent(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        tintView.onLayout(changed, left, top, right, bottom)
    }

    /**
     * Calls super.measureContent because this class's measureContent only forwards to tintView.
     */
    override fun measureSelf(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.measureContent(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Uses super for the same reason: layoutContent here only forwards to tintView.
     */
    override fun layoutSelf(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.layoutContent(changed, left, top, right, bottom)
    }

    /**
     * Stores the origin in originTextRef and originY without calling super.setFrame, then lays
     * tintView out at the same bounds.
     */
    override fun setFrame(left: Int, top: Int, right: Int, bottom: Int) {
        originTextRef = left
        originY = top
        tintView.layout(left, top, right, bottom)
    }

    /**
     * drawForeground is empty in this class, so the base foreground is drawn only from here.
     */
    override fun drawSelf(canvas: Canvas) {
        super.drawForeground(canvas)
    }

    override fun getView(): View? {
        return tintView
    }

    /**
     * Empty, so content drawing comes from tintView alone.
     */
    override fun drawContent(canvas: Canvas) {
    }

    override fun drawForeground(canvas: Canvas) {
    }

    override fun isInteractive(): Boolean {
        return true
    }

    class Factory : Component.ComponentFactory {

        override fun create(context: ComponentContext, viewCache: ViewCache2): Component {
            return HighlightBadgeCard(
                context,
                viewCache
            )
        }
    }
}
