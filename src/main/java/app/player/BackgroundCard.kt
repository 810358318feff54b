package app.player

import android.view.View
import bolts.Task
import com.bilibili.bilifeed.data.ResData

/**
 * Background-only card: one ResData, set by the background key and applied to a VirtualTintView.
 */
class BackgroundCard(context: ComponentContext, viewCache: ViewCache2) :
    Component(context, viewCache) {
    /**
     * Stays null until the background attribute is set by either value type.
     */
    private var primaryRes: ResData? = null

    private val tintView = VirtualTintView(context.activityContext)


    override fun bindResources() {
        super.bindResources()

        Task.a<Unit> {

            primaryRes?.let {
                // Resolved only when a name was given.
                if (!it.name.isNullOrEmpty()) {
                    ResourceResolver.bindResource(viewContext.activityContext, it)
                }
            }
        }.c({

            // Chained after the resolution step, so type and resId reflect the entry after
            // bindResource.
            primaryRes?.let {
                if (it.type == 1) {
                    if (it.color == 0) {
                        // A stored color of 0 means the color is read from resId. With no activity
                        // context, the color falls back to 0.
                        tintView.setBackgroundColor(
                            viewContext.activityContextOrNull?.resources?.getColor(
                                primaryRes?.resId ?: 0
                            ) ?: 0
                        )
                    } else {
                        tintView.setBackgroundColor(it.color)
                    }

                } else if (it.type == 2) {
                    tintView.setBackgroundResource(it.resId)

                }
            }
        }, Task.b)

    }

    class Factory : Component.ComponentFactory {

        override fun create(context: ComponentContext, viewCache: ViewCache2): Component {
            return BackgroundCard(context, viewCache)
        }
    }


    override fun applyIntValue(key: Int, value: Int): Boolean {
        if (super.applyIntValue(key, value)) {
            return true
        }
        return when (key) {
            // background attribute
            -1174893023 -> {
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

    override fun applyStringValue(key: Int, stringValue: String): Boolean {
        if (super.applyStringValue(key, stringValue)) {
            return true
        }
        return when (key) {
            // background attribute
            -1174893023 -> {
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
        // Calls onMeasure directly, skipping measure(). measureView goes through measure().
        tintView.onMeasureView(widthMeasureSpec, heightMeasureSpec)
    }

    override fun layoutContent(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        tintView.onLayoutView(changed, left, top, right, bottom)
    }

    override fun measureView(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        tintView.measureView(widthMeasureSpec, heightMeasureSpec)
    }

    override fun getComMeasuredWidth(): Int {
        // Measured size comes from the tint view, since that is the view that was measured.
        return tintView.comMeasuredWidth
    }

    override fun getComMeasuredHeight(): Int {
        return tintView.comMeasuredHeight
    }

    override fun setFrame(left: Int, top: Int, right: Int, bottom: Int) {
        // Unlike the badge cards, this keeps the base frame handling and then positions the view.
        super.setFrame(left, top, right, bottom)
        tintView.layoutView(left, top, right, bottom)
    }

    override fun getView(): View? {
        return tintView
    }

}
