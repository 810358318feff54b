package app.player

import android.content.Context
import com.bilibili.magicasakura.widgets.TintImageView

/**
 * Adapts the MeasurableView calls to an ImageView. The onMeasureView and onLayoutView variants
 * call the protected hooks directly, skipping the work that measure() and layout() do around them.
 */
class MeasuredImageView(context: Context) : TintImageView(context), MeasurableView {

    override fun measureView(widthMeasureSize: Int, heightMeasureSize: Int) {
        measure(widthMeasureSize, heightMeasureSize)
    }

    override fun layoutView(left: Int, top: Int, right: Int, bottom: Int) {
        layout(left, top, right, bottom)
    }

    override fun onMeasureView(widthMeasureSize: Int, heightMeasureSize: Int) {
        onMeasure(widthMeasureSize, heightMeasureSize)
    }

    override fun onLayoutView(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        onLayout(changed, left, top, right, bottom)
    }

    override fun getComMeasuredWidth(): Int {
        return measuredWidth
    }

    override fun getComMeasuredHeight(): Int {
        return measuredHeight
    }
}
