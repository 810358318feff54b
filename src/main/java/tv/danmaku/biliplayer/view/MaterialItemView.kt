/*
 * Builds a rounded player label: an optional 14dp icon at the left, one title line to its right,
 * and a background that is either a rounded solid color or a loaded bitmap stretched to the view's
 * size. The constructor fixes layout and styling, and callers then supply content through
 * loadIcon, setText, setBackgroundStyle and setMaxWidth. setBackgroundStyle reads width and
 * height, so its color bounds and its bitmap path only work fully once the view has been laid out.
 */
package tv.danmaku.biliplayer.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.support.annotation.DrawableRes
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.player.AppResources14
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ImageLoadingListener
import com.bilibili.lib.image.ImageOptions
import com.bilibili.lib.image.drawee.StaticImageView
import com.facebook.drawee.view.SimpleDraweeView

class MaterialItemView(context: Context) : RelativeLayout(context) {

    private val icon = SimpleDraweeView(context)
    private val title = TextView(context)
    private val backgroundImage = StaticImageView(context)

    init {
        icon.id = android.R.id.icon
        RelativeLayout.LayoutParams(14.dpToPix(), 14.dpToPix()).also { params ->
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            params.rightMargin = 5.dpToPix()
            icon.layoutParams = params
        }


        title.id = android.R.id.text1
        RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).also { params ->
            params.addRule(RelativeLayout.CENTER_VERTICAL)
            params.addRule(RelativeLayout.RIGHT_OF, icon.id)
            title.layoutParams = params
        }
        title.setTextColor(resources.getColor(android.R.color.white))
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        title.setShadowLayer(1.dpToPix().toFloat(), 0f, 1.dpToPix().toFloat(), resources.getColor(AppResources14.Colors.black_alpha20))

        // Added at index 0 with zero width and height, so this image view never draws. It only
        // serves as the target ImageLoader needs, and onLoadCompleted reuses the decoded bitmap as
        // this layout's background.
        addView(backgroundImage, 0, 0)
        addView(icon)
        addView(title)
        setPadding(15.dpToPix(), 0, 12.dpToPix(), 0)
        setBackgroundResource(AppResources14.DrawableIds.bg_dynamic_icon_view)
    }

    /**
     * A null iconRes hides the icon and skips loading. Otherwise iconRes is set as the error,
     * placeholder and overlay image, so the local drawable shows while url loads or if it fails.
     */
    fun loadIcon(url: String?, @DrawableRes iconRes: Int?) {
        val imageLoader: ImageLoader = ImageLoader.getInstance()
        when (iconRes) {
            null -> icon.visibility = View.GONE
            else -> {
                icon.visibility = View.VISIBLE
                imageLoader.setErrorPlaceholder(iconRes, icon);
                val imageOptions = ImageOptions()
                imageOptions.setOverlayRes(iconRes).setPlaceholderRes(iconRes)
                imageLoader.loadImageWithOptions(url, icon, imageOptions);
            }
        }
    }

    fun setBackgroundStyle(url: String?, backgroundColor: Int?) {
        backgroundColor?.let {
            GradientDrawable().also {
                it.cornerRadius = 14.dpToPix().toFloat()
                it.setColor(backgroundColor)
                it.setBounds(0, 0, width, height)
                setBackgroundDrawable(it)
            }
        }
        // A null or empty url keeps the background just set. Otherwise a loaded bitmap replaces
        // it, so a given color shows only until the image arrives or if loading fails.
        if (!TextUtils.isEmpty(url))
            ImageLoader.getInstance().loadImageWithListener(url, backgroundImage, object : ImageLoadingListener {
                override fun onLoadStarted(key: String?, view: View?) {
                }

                override fun onLoadFailed(key: String?, view: View?, error: String?) {
                }

                override fun onLoadCompleted(key: String?, view: View?, bitmap: Bitmap?) {
                    val currentBackground = background
                    // Rejects a null or recycled bitmap. It also skips the work when the current
                    // background already wraps this exact source bitmap, so repeated completions
                    // for one image do not scale it again.
                    val ready = null != bitmap
                            && (currentBackground !is BlurredBackgroundDrawable
                            || currentBackground.sourceBitmap != bitmap) && !bitmap!!.isRecycled

                    if (ready && width > 0 && height > 0 && bitmap!!.width > 0 && bitmap.height > 0) {
                        try {
                            val matrix = Matrix()
                            // Each axis is scaled on its own to match the view, ignoring aspect
                            // ratio. E.g. a 400x56 bitmap in a 200x28 view gets factors 0.5 and
                            // 0.5, giving a 200x28 copy; running out of memory here keeps the old
                            // background.
                            matrix.postScale(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
                            val scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width,
                                    bitmap.height, matrix, false)

                            val blurredDrawable = BlurredBackgroundDrawable(context.resources, bitmap, scaledBitmap)

                            setBackgroundDrawable(blurredDrawable)
                        } catch (e: OutOfMemoryError) {

                        }
                    }
                }
            })
    }

    fun setText(text: CharSequence) {
        title.text = text
    }

    /**
     * 设置外层View最大宽度，这里可能会包含margin、padding、以及icon的宽度，因此需要对文本最大宽度进行计算
     */
    fun setMaxWidth(maxPix: Int) {
        // Negative limits are ignored. The text limit is the limit minus the icon width, the icon
        // and title margins, and the horizontal padding. E.g. at density 2, 300 minus icon 28,
        // icon right margin 10 and padding 30+24 leaves 208px.
        if (maxPix < 0) return
        val maxTextPix = maxPix - (icon.layoutParams.width + (icon.layoutParams as RelativeLayout.LayoutParams).leftMargin +
                (icon.layoutParams as RelativeLayout.LayoutParams).rightMargin + (title.layoutParams as RelativeLayout.LayoutParams).rightMargin +
                (title.layoutParams as RelativeLayout.LayoutParams).leftMargin +
                paddingLeft + paddingRight)
        if (maxTextPix <= 0) return
        title.maxWidth = maxTextPix
        // Text wider than the limit scrolls as a single-line marquee that repeats without end
        // (-1). The marquee only runs while the TextView is selected.
        title.ellipsize = TextUtils.TruncateAt.MARQUEE
        title.marqueeRepeatLimit = -1
        title.setHorizontallyScrolling(true)
        title.setSingleLine()
        title.isSelected = true // set focus to start marquee scroll
    }

    class BlurredBackgroundDrawable(res: Resources, private val srcBitmap: Bitmap, bitmap: Bitmap)
        : BitmapDrawable(res, bitmap) {
        val sourceBitmap: Bitmap
            get() = srcBitmap
    }

    /**
     * Converts dp to pixels with the display density and truncates: 14dp gives 21 at density 1.5
     * and 38 at density 2.75.
     */
    private fun Int.dpToPix(): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                this.toFloat(), context.resources.displayMetrics).toInt()
    }
}
