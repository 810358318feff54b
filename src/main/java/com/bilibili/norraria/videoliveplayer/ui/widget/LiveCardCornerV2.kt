/*
 * A wrap-content corner badge that shows an optional text label and an optional remote icon.
 * bind() picks one of two layouts. With no icon URL, the text gets a tinted rounded background and
 * 6dp padding on both sides. With an icon URL, the text background is cleared, its left padding
 * widens to 25dp and the image loads asynchronously. The URL is stored as the image view's tag, so
 * load callbacks from an earlier bind() are dropped once the view has been rebound.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.player.DensityUtils3
import app.player.ResourceIds4
import com.bilibili.norraria.videoliveplayer.ui.ViewBindings
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ImageLoadingListener
import com.bilibili.magicasakura.widgets.TintTextView
import kotlin.math.roundToInt

class LiveCardCornerV2(context: Context, attrs: AttributeSet?, defStyle: Int) : FrameLayout(context, attrs, defStyle) {
    
    /**
     * Delegated lookups of children that exist only after the layout in init has been inflated
     * into this frame.
     */
    private val mImgCorner by ViewBindings.bindView<ImageView>(this, ResourceIds4.Id.img_corner)

    private val mTextCorner by ViewBindings.bindView<TintTextView>(this, ResourceIds4.Id.text_corner)

    init {
        View.inflate(context, ResourceIds4.Layout2.bili_live_base_layout_video_corner, this)
        // Defaults to wrap_content; a parent that adds this view with its own params replaces
        // these.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * An empty or null text hides the label. color is a hex string with or without a leading '#',
     * and it is applied only when imgUrl is null or empty.
     */
    fun bind(text: CharSequence?, imgUrl: String?, color: String?) {
        if (text.isNullOrEmpty()) {
            mTextCorner.visibility = View.GONE
        } else {
            mTextCorner.text = text
            mTextCorner.visibility = View.VISIBLE
        }
        val context = context
        val dp6 = dipToPx(context, 6f)
        if (imgUrl.isNullOrEmpty()) {
            mImgCorner.visibility = View.GONE
            applyCornerColor(mTextCorner, color)
            mTextCorner.setPadding(dp6, 0, dp6, 0)
        } else {
            mImgCorner.visibility = View.VISIBLE
            ViewCompat.setBackground(mTextCorner, null)
            // The 25dp left inset applies only while an icon is shown; the no-icon branch resets
            // it to 6dp.
            mTextCorner.setPadding(dipToPx(context, 25f), 0, dp6, 0)
            // The tag marks which URL this view currently expects; both callbacks below compare
            // against it.
            mImgCorner.setTag(imgUrl)
            ImageLoader.getInstance().loadImageLegacy(getContext(), imgUrl ?: "", object : ImageLoadingListener {
                override fun onLoadStarted(s: String?, view: View?) {

                }

                override fun onLoadCompleted(s: String?, view: View?, bitmap: Bitmap?) {
                    // String compared to the tag with equals, so a result for a URL replaced by a
                    // later bind() is ignored.
                    if (imgUrl != mImgCorner.getTag() || bitmap == null) {
                        return
                    }
                    // The icon is scaled to a fixed 22dp height, keeping its aspect ratio. For
                    // example, a 60x30 bitmap gives ratio 2; at density 2 the height is 44px and
                    // the width is 88px.
                    val ratio = bitmap.getWidth().toFloat() / bitmap.getHeight()
                    val layoutParams = mImgCorner.getLayoutParams()
                    layoutParams.height = dipToPx(context, 22f)
                    layoutParams.width = (ratio * layoutParams.height).toInt()
                    mImgCorner.setLayoutParams(layoutParams)
                    if (bitmap.isRecycled) {
                        mImgCorner.setVisibility(View.GONE)
                    } else {
                        // The view gets its own mutable copy rather than the loader's bitmap
                        // instance.
                        val copyBitmap = bitmap.copy(bitmap.getConfig(), true)
                        mImgCorner.setImageBitmap(copyBitmap)
                    }
                }

                override fun onLoadFailed(s: String?, view: View?, reason: String?) {
                    if (imgUrl != mImgCorner.getTag()) {
                        return
                    }
                    // Only the icon is hidden; the cleared background and 25dp padding set in
                    // bind() remain.
                    mImgCorner.setVisibility(View.GONE)
                }
            })
        }
    }

    /**
     * The drawable is mutated so recoloring it does not change other users of the same resource.
     * Null, malformed or whitespace-only colors throw inside the try and fall back to a fixed
     * color.
     */
    private fun applyCornerColor(view: TextView, color: String?) {
        val drawable = ContextCompat.getDrawable(view.context, ResourceIds4.Drawable2.bili_live_home_card_corner_bg_shape)
        var parsedColor: Int
        try {
            parsedColor = Color.parseColor(normalizeColor(color))
        } catch (e: Exception) {
            parsedColor = Color.parseColor("#FFFFA726")
        }

        // If the resource cannot be loaded, the background is left unchanged.
        val drawableMutate = (drawable ?: return).mutate()
        if (drawableMutate is GradientDrawable) {
            drawableMutate.setColor(parsedColor)
        } else if (drawableMutate is ColorDrawable) {
            drawableMutate.setColor(parsedColor)
        } else if (drawableMutate is ShapeDrawable) {
            val paint = drawableMutate.paint
            paint.color = parsedColor
        }
        ViewCompat.setBackground(view, drawableMutate)
    }

    /**
     * Trims the value and prefixes '#' when missing, for example " ff6699" becomes "#ff6699". A
     * whitespace-only string trims to empty, and indexing it throws, which applyCornerColor's
     * catch handles.
     */
    private fun normalizeColor(color: String?): String? {
        var colorFormat = color
        if (colorFormat != null && colorFormat.isNotEmpty()) {
            colorFormat = colorFormat.trim()
            if (colorFormat[0] != '#') {
                colorFormat = "#$colorFormat"
            }
        }
        return colorFormat
    }

    private fun dipToPx(context: Context, dip: Float): Int {
        // Rounds to the nearest pixel rather than truncating.
        return DensityUtils3.dpToPx(context, dip).roundToInt()
    }

    /**
     * Both shorter constructors chain to the primary one with defStyle 0.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    companion object
}
