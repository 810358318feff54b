package app.player

import android.content.Context
import com.bilibili.magicasakura.widgets.TintView
import com.tmall.wireless.vaf.virtualview.core.IView

/**
 * Adapter that lets a component drive View's protected onMeasure and onLayout, as well as measure
 * and layout, through IView.
 */
class VirtualTintView(context: Context) : TintView(context), IView {

    override fun measureComponent(widthSpec: Int, heightSpec: Int) {
        measure(widthSpec, heightSpec)
    }

    override fun comLayout(left: Int, top: Int, right: Int, bottom: Int) {
        layout(left, top, right, bottom)
    }

    override fun onComMeasure(widthSpec: Int, heightSpec: Int) {
        onMeasure(widthSpec, heightSpec)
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
