/*
 * Shows a scalable image and, while selected, draws a pink 1.5dp stroke with 1dp rounded corners
 * over it. The stroke is set in the constructor bodies, which run after borderDrawable's
 * initializer. onLayout sizes the drawable to the whole view, and setSelected stores the flag and
 * redraws.
 */
package tv.danmaku.bili.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import com.bilibili.lib.image.ErrorReporter
import com.bilibili.lib.image.ScalableImageView
import tv.danmaku.bili.AppResources
import tv.danmaku.bili.ui.ViewUtils

class SeasonCoverView : ScalableImageView {
    constructor(context: Context) : super(context) {
        borderDrawable.setStroke(
            ViewUtils.dpToPx(1.5f),
            this.context!!.resources.getColor(
                AppResources.ColorRes2.pink
            )
        )
        borderDrawable.cornerRadius = ViewUtils.dpToPx(1f).toFloat()
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(
        context,
        attrs,
        defStyle
    ) {
        borderDrawable.setStroke(
            ViewUtils.dpToPx(1.5f),
            this.context!!.resources.getColor(
                AppResources.ColorRes2.pink
            )
        )
        borderDrawable.cornerRadius = ViewUtils.dpToPx(1f).toFloat()
    }

    /**
     * Delegates to the three-argument constructor with ErrorReporter.Defaults.scalableImageView as
     * the default style, so the border setup runs there.
     */
    constructor(
        context: Context,
        attrs: AttributeSet
    ) : this(context, attrs, ErrorReporter.Defaults.scalableImageView) {
    }

    private val borderDrawable = GradientDrawable()
        get() = field

    private var selected = false

    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // The bounds start at 0,0 and span the whole view, so the stroke runs along the view's
        // edges, padding area included.
        borderDrawable.setBounds(
            0,
            0,
            width,
            height
        )
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The border is drawn after the image so it lies on top of it.
        if (selected) {
            borderDrawable.draw(canvas)
        }
    }

    override fun setSelected(s: Boolean) {
        super.setSelected(s)
        selected = s
        invalidate()
    }
}
