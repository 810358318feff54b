/*
 * Base for watermarks: assigning params calls onParamsChanged so subclasses can reapply it, and
 * attach places the watermark into a parent.
 */
package tv.danmaku.biliplayer.features.watermark

import android.view.ViewGroup

abstract class BaseWatermark(params: WatermarkParams) {
    var params: WatermarkParams = params
        set(value) {
            field = value
            onParamsChanged()
        }

    open fun onParamsChanged() {}
    abstract fun attach(parent: ViewGroup)

}
