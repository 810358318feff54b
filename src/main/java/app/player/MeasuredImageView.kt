package app.player

import android.content.Context
import com.bilibili.magicasakura.widgets.TintImageView
import com.tmall.wireless.vaf.virtualview.core.IView

/**
 * Adapts the IView calls to an ImageView. The onComMeasure and onComLayout variants
 * call the protected hooks directly, skipping the work that measure() and layout() do around them.
 */
class MeasuredImageView(context: Context) : TintImageView(context), IView {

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
}
