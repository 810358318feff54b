/*
 * Wraps a TintFrameLayout2 as a virtual component that takes two resource entries, topData and
 * bottomData, from integer and string properties and applies them to the layout when bound. The
 * property setters create each ResData on first use and fill its color, type or name. onBind first
 * passes each named entry to ResourceResolver.bindResource, then in the chained continuation reads
 * type and resId to set the foreground from bottomData and the background from topData. Measuring,
 * layout and bounds go to frameLayout, which getView returns as the real view.
 */
package app.player

import android.graphics.Canvas
import android.view.View
import bolts.Continuation
import bolts.Task
import com.bilibili.bilifeed.data.ResData
import java.util.concurrent.Callable

class BadgeLayerView(context: ComponentContext, viewCache: ViewCache2) : BaseView(context, viewCache), Measurable {

    private val frameLayout: TintFrameLayout2
    private var topData: ResData? = null
    private var bottomData: ResData? = null

    init {
        val activity = context.activityContext
        frameLayout = TintFrameLayout2(activity)
        frameLayout.setVirtualView(this)
    }

    override fun onBind() {
        super.onBind()

        // Only entries with a non-empty name reach bindResource; a null entry, or one with only a
        // color set, is left as the setters made it.
        Task.a(Callable<Unit> {
            if (bottomData != null && !bottomData!!.name.isNullOrEmpty()) {
                ResourceResolver.bindResource(mContext.activityContext, bottomData)
            }

            if (topData != null && !topData!!.name.isNullOrEmpty()) {
                ResourceResolver.bindResource(mContext.activityContext, topData)
            }
        }).c(Continuation<Unit, Unit> {
            // Only type 2 applies here. bottomData's resId becomes the foreground, and a null
            // resId falls back to 0, which setForegroundResource treats as clearing it.
            if (bottomData != null && bottomData?.type == 2) {
                frameLayout.setForegroundResource(bottomData?.resId ?: 0)
            }

            if (topData != null) {
                if (topData?.type == 1) {
                    // Type 1 takes a color. When color is 0 and resId is nonzero, the color is
                    // read from that resource; otherwise the stored color is used, and
                    // setTintBackgroundColor ignores it if null.
                    if (topData?.color == 0 && topData?.resId != 0) {
                        val activity = mContext.activityContext
                        frameLayout.setTintBackgroundColor(activity.resources.getColor(topData?.resId ?: 0))
                    } else {
                        frameLayout.setTintBackgroundColor(topData?.color)
                    }
                } else if (topData?.type == 2) {
                    // Type 2 uses resId as a background drawable, which TintFrameLayout2 records
                    // so its tint() can reload it.
                    frameLayout.setTintBackgroundResource(topData?.resId ?: 0)
                }
            }
        }, Task.b)
    }


    /**
     * The parent handles keys first; the two keys below apply only when super does not take them.
     * Setting an integer also marks the entry as type 1, so onBind treats it as a color.
     */
    override fun setIntProperty(key: Int, integerValue: Int): Boolean {
        var found = super.setIntProperty(key, integerValue)
        if (!found) {
            when (key) {
                2141758006 -> {
                    if (bottomData == null) {
                        bottomData = ResData()
                    }
                    bottomData!!.color = integerValue
                    bottomData!!.type = 1
                    found = true
                }
                -1174893023 -> {
                    if (topData == null) {
                        topData = ResData()
                    }
                    topData!!.color = integerValue
                    topData!!.type = 1
                    found = true
                }
                else -> return super.setIntProperty(key, integerValue)
            }
        }
        return found
    }

    override fun setStringProperty(key: Int, stringValue: String): Boolean {
        var found = super.setStringProperty(key, stringValue)
        if (!found) {
            when (key) {
                // Uses the same two keys as setIntProperty but stores only the name, leaving type
                // and color unchanged; onBind uses the name to decide whether to call
                // bindResource.
                2141758006 -> {
                    if (bottomData == null) {
                        bottomData = ResData()
                    }
                    bottomData!!.name = stringValue
                    found = true
                }
                -1174893023 -> {
                    if (topData == null) {
                        topData = ResData()
                    }
                    topData!!.name = stringValue
                    found = true
                }
                else -> found = super.setStringProperty(key, stringValue)
            }
        }
        return found
    }

    override fun getView(): View? = frameLayout

    override fun isChildDrawn(): Boolean = true

    override fun drawBackground(canvas: Canvas) {
    }

    override fun drawOverlay(canvas: Canvas) {
    }

    override fun measureContent(widthMeasureSize: Int, heightMeasureSize: Int) {
        frameLayout.measure(widthMeasureSize, heightMeasureSize)
    }

    override fun layoutView(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        frameLayout.onLayout(changed, l, t, r, b)
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        originTextRef = left
        this.top = top
        frameLayout.layout(left, top, right, bottom)
    }

    override fun remeasure(widthMeasureSize: Int, heightMeasureSize: Int) {
        super.measureContent(widthMeasureSize, heightMeasureSize)
    }

    override fun relayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.layoutView(changed, l, t, r, b)
    }

    override fun drawChildren(canvas: Canvas) {
        super.drawBackground(canvas)
    }


    class Factory : ComponentFactory.ViewWrapperFactory {
        override fun create(context: ComponentContext, viewCache: ViewCache2): ComponentFactory {
            return BadgeLayerView(context, viewCache)
        }
    }
}
