package app.player

import android.content.Context
import com.bilibili.magicasakura.widgets.TintView

/**
 * Adapter that lets a component drive View's protected onMeasure and onLayout, as well as measure
 * and layout, through VirtualTintLayout.
 */
class VirtualTintView(context: Context) : TintView(context), VirtualTintLayout {

    override fun measureView(widthSpec: Int, heightSpec: Int) {
        measure(widthSpec, heightSpec)
    }

    override fun layoutView(left: Int, top: Int, right: Int, bottom: Int) {
        layout(left, top, right, bottom)
    }

    override fun onMeasureView(widthSpec: Int, heightSpec: Int) {
        onMeasure(widthSpec, heightSpec)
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
