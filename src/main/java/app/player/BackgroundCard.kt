/*
 * Shows one background on a native tint view, filled in from parsed layout attributes. Int and
 * string values for the background key share one ResData. After parsing, a named resource is
 * resolved on a background thread and applied to tintView on the UI thread. Measuring, layout and
 * the native view are all handed to tintView.
 */
package app.player

import android.view.View
import bolts.Task
import com.bilibili.bilifeed.data.ResData
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.virtualview.core.ViewBase
import com.tmall.wireless.vaf.virtualview.core.ViewCache

class BackgroundCard(context: VafContext, viewCache: ViewCache) :
    ViewBase(context, viewCache) {
    /**
     * Created by whichever background setter runs first, int or string, and then shared by both.
     * It stays null when no background is set, and onParseValueFinished then does nothing.
     */
    private var primaryRes: ResData? = null

    private val tintView = VirtualTintView(context.activityContext)


    override fun onParseValueFinished() {
        super.onParseValueFinished()

        // Reads primaryRes as the setters left it. Values set after this call are not applied
        // until the next one.
        Task.callInBackground<Unit> {

            primaryRes?.let {
                if (!it.name.isNullOrEmpty()) {
                    ResourceResolver.bindResource(mContext.activityContext, it)
                }
            }
        }.onSuccess({

            primaryRes?.let {
                if (it.type == 1) {
                    // Color 0 with resId 5 reads color resource 5. Color 0 with resId 0 takes the
                    // else branch and sets color 0.
                    if (it.color == 0 && it.resId != 0) {
                        tintView.setBackgroundColor(
                            mContext.activityContext?.resources?.getColor(
                                primaryRes?.resId ?: 0
                            ) ?: 0
                        )
                    } else {
                        tintView.setBackgroundColor(it.color)
                    }

                } else if (it.type == 2) {
                    // Type 2 uses resId as a drawable resource, not a color.
                    tintView.setBackgroundResource(it.resId)

                }
            }
        }, Task.UI_THREAD_EXECUTOR)

    }

    class Factory : ViewBase.IBuilder {

        override fun build(context: VafContext, viewCache: ViewCache): ViewBase {
            return BackgroundCard(context, viewCache)
        }
    }


    /**
     * Only a key the base class rejects reaches the background case, which marks the data as a
     * literal color (type 1).
     */
    override fun setAttribute(key: Int, value: Int): Boolean {
        if (super.setAttribute(key, value)) {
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
            else -> super.setAttribute(key, value)
        }
    }

    /**
     * Only the name is stored, so color and type from an earlier int value for this key are kept.
     */
    override fun setAttribute(key: Int, stringValue: String): Boolean {
        if (super.setAttribute(key, stringValue)) {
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
            else -> super.setAttribute(key, stringValue)
        }
    }

    override fun onComMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Calls onMeasure directly, skipping measure(). measureComponent goes through measure().
        tintView.onComMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Calls tintView's onLayout directly, in the same way onComMeasure skips measure().
     */
    override fun onComLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        tintView.onComLayout(changed, left, top, right, bottom)
    }

    override fun measureComponent(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        tintView.measureComponent(widthMeasureSpec, heightMeasureSpec)
    }

    override fun getComMeasuredWidth(): Int {
        return tintView.comMeasuredWidth
    }

    override fun getComMeasuredHeight(): Int {
        return tintView.comMeasuredHeight
    }

    /**
     * The base records its own bounds first, then tintView is laid out at the same rectangle.
     */
    override fun comLayout(left: Int, top: Int, right: Int, bottom: Int) {
        super.comLayout(left, top, right, bottom)
        tintView.comLayout(left, top, right, bottom)
    }

    override fun getNativeView(): View? {
        return tintView
    }

}
