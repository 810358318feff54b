/*
 * Extends a tinted TextView with a background painted under the text and a border drawn over it,
 * both shaped by four corner radii, plus up to four compound drawables built from resource ids.
 * The IView methods forward measuring and layout to the normal View calls and report measuredWidth
 * and measuredHeight.
 */
package app.player

import android.content.Context
import android.graphics.Canvas
import android.support.annotation.ColorInt
import com.bilibili.magicasakura.widgets.TintTextView
import com.tmall.wireless.vaf.virtualview.Helper.VirtualViewUtils
import com.tmall.wireless.vaf.virtualview.core.IView

class StyledTextView(context: Context) : TintTextView(context), IView {
    var borderWidth: Int = 0
    /**
     * Defaults to opaque black as an ARGB int.
     */
    var borderColor = -0x1000000
    var borderTopLeftRadius: Int = 0
    var borderTopRightRadius: Int = 0
    var borderBottomLeftRadius: Int = 0
    var borderBottomRightRadius: Int = 0
    /**
     * Indexes 0 to 3 stand for left, top, right and bottom, the order in which
     * applyCompoundDrawables passes them to setCompoundDrawables.
     */
    val compoundDrawableResIds = IntArray(4)
    val compoundDrawableTintResIds = IntArray(4)
    val compoundDrawableWidth = IntArray(4)
    val compoundDrawableHeight = IntArray(4)
    var mHasVector = false
    private var backgroundColor: Int = 0

    init {
        paint.isAntiAlias = true
    }

    /**
     * The color is kept here instead of going to View, so onDraw can paint it inside the rounded
     * corners; 0 means no background is drawn.
     */
    override fun setBackgroundColor(@ColorInt color: Int) {
        this.backgroundColor = color
    }

    override fun onDraw(canvas: Canvas) {
        if (backgroundColor != 0) {
            VirtualViewUtils.drawBackground(canvas, backgroundColor, canvas.width, canvas.height, borderWidth, borderTopLeftRadius, borderTopRightRadius, borderBottomLeftRadius, borderBottomRightRadius)
        }
        // The text is drawn between the fill and the border. The border is drawn on every pass,
        // the background only when its color is nonzero.
        super.onDraw(canvas)

        VirtualViewUtils.drawBorder(canvas, borderColor, canvas.width, canvas.height, borderWidth, borderTopLeftRadius, borderTopRightRadius, borderBottomLeftRadius, borderBottomRightRadius)
    }

    override fun measureComponent(widthMeasureSize: Int, heightMeasureSize: Int) {
        measure(widthMeasureSize, heightMeasureSize)
    }

    override fun comLayout(left: Int, top: Int, right: Int, bottom: Int) {
        layout(left, top, right, bottom)
    }

    override fun onComMeasure(widthMeasureSize: Int, heightMeasureSize: Int) {
        onMeasure(widthMeasureSize, heightMeasureSize)
    }

    override fun onComLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        onLayout(changed, left, top, right, bottom)
    }

    override fun getComMeasuredWidth(): Int {
        return measuredWidth
    }

    override fun getComMeasuredHeight(): Int {
        return measuredHeight
    }

    fun applyCompoundDrawables() {
        val left = ResourceResolver.loadDrawable(context, compoundDrawableResIds[0], compoundDrawableTintResIds[0], compoundDrawableWidth[0], compoundDrawableHeight[0])
        val top = ResourceResolver.loadDrawable(context, compoundDrawableResIds[1], compoundDrawableTintResIds[1], compoundDrawableWidth[1], compoundDrawableHeight[1])
        val right = ResourceResolver.loadDrawable(context, compoundDrawableResIds[2], compoundDrawableTintResIds[2], compoundDrawableWidth[2], compoundDrawableHeight[2])
        val bottom = ResourceResolver.loadDrawable(context, compoundDrawableResIds[3], compoundDrawableTintResIds[3], compoundDrawableWidth[3], compoundDrawableHeight[3])

        // Unlike the WithIntrinsicBounds variant, setCompoundDrawables does not set bounds, so
        // each drawable keeps whatever bounds loadDrawable gave it.
        setCompoundDrawables(left, top, right, bottom)
    }

    override fun tint() {
        // After the parent re-tints, the compound drawables are rebuilt from the stored ids and
        // tint ids, but only when mHasVector is set.
        super.tint()
        if (mHasVector) {
            applyCompoundDrawables()
        }
    }
}
