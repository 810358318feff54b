/*
 * Shows a text watermark as a single centred, white, non-interactive TextView built from
 * TextWatermarkParams. createView builds that TextView once and returns the same instance on later
 * calls. Because of this, size and text are fixed by the params seen on the first call.
 */
package tv.danmaku.biliplayer.features.watermark.text

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.AppResources14
import tv.danmaku.biliplayer.features.watermark.ViewWatermark
import tv.danmaku.biliplayer.features.watermark.WatermarkParams

open class TextWatermarkView(params: TextWatermarkParams) : ViewWatermark(params) {
    private var textView: TextView? = null

    override fun attach(parent: ViewGroup) {
        // Lets the base attach go ahead only when params holds text parameters; otherwise nothing
        // is attached.
        if (params is TextWatermarkParams) {
            super.attach(parent)
        }
    }

    override fun createView(context: Context, params: WatermarkParams): View {
        // Throws ClassCastException if given any other params type.
        val textParams = params as TextWatermarkParams
        ensureView(context, textParams)
        return textView!!
    }

    private fun ensureView(context: Context, params: TextWatermarkParams): TextView {
        // Returns the cached view and ignores the context and params passed on later calls.
        if (textView != null) {
            return textView!!
        }

        textView= TextView(context)
        textView!!.gravity = Gravity.CENTER
        val textSize = params.textSize
        // setTextSize(float) takes scaled pixels, so the default 10 means 10sp.
        textView!!.setTextSize(textSize.toFloat())
        textView!!.text = params.text
        textView!!.isClickable = false
        textView!!.isFocusable = false
        textView!!.isFocusableInTouchMode = false
        textView!!.setTextColor(0xFFFFFFFF.toInt())
        val shadowColor = context.resources.getColor(AppResources14.Colors.black_alpha20)
        // A one-pixel, unshifted shadow outlines the white text.
        textView!!.setShadowLayer(1f, 0f, 0f, shadowColor)
        return textView!!
    }
}
