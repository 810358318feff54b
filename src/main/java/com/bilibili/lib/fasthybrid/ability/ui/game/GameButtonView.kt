/*
 * Renders a game button described by a GameButtonBean as a FrameLayout holding one sized TextView.
 * Call bind first. It stores the style and sizes the frame and its child from the style's dp
 * values. For text buttons it then paints a rounded, bordered background right away. For image
 * buttons it loads the picture on an io thread and sets it as the background on the main thread.
 * createBackground reads the stored style to wrap that picture in a rounded image layered over a
 * border ring, so the style must be set before the load runs.
 */
package com.bilibili.lib.fasthybrid.ability.ui.game

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.player.ErrorReporter2
import com.bilibili.lib.fasthybrid.AppResources
import com.bilibili.lib.fasthybrid.ability.file.PackageFileManager
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.utils.dpToPx
import com.bilibili.lib.fasthybrid.utils.normalizePath
import com.bilibili.lib.fasthybrid.utils.parseColorOr
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.net.URL
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GameButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    var hashCode: String? = null
    /**
     * Set by bind and read later by createBackground on the io thread; while it is null,
     * createBackground returns no drawable.
     */
    private var style: ButtonStyle? = null

    init {
        // Clears any default background so only drawables set by bind show.
        ViewCompat.setBackground(this, null)
    }

    fun bind(bean: GameButtonBean, fs: PackageFileManager) {
        val style: ButtonStyle = bean.style
        this.style = style
        // Layout params already set by a parent are kept as they are; only when none exist are
        // size and margins built from the style through dpToPx.
        val lp: ViewGroup.LayoutParams = layoutParams ?: FrameLayout.LayoutParams(0, 0).apply {
            width = dpToPx(style.width, context)
            height = dpToPx(style.height, context)
            leftMargin = dpToPx(style.left, context)
            topMargin = dpToPx(style.top, context)
        }
        if (layoutParams == null) {
            layoutParams = lp
        }

        // For text buttons the border is also drawn as the frame's foreground, so it sits on top
        // of the child text view.
        if (bean.type == GameButtonBean.TEXT_TYPE) {
            GradientDrawable().apply {
                cornerRadius = dpToPx(style.borderRadius, context).toFloat()
                setStroke(style.borderWidth, context.parseColorOr(style.borderColor, android.R.color.transparent))
                foreground = this
            }
        }

        val textView = TextView(context)

        if (bean.type == GameButtonBean.TEXT_TYPE) {
            try {
                // The text paint below uses a PorterDuff xfermode, and the view is moved to a
                // software layer; any exception from this call is swallowed so binding goes on.
                textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            } catch (e: Exception) {
            }

            textView.text = bean.text
            // SRC_ATOP draws the glyphs only where pixels already exist beneath them, which means
            // over the background drawn first.
            textView.paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
            val gradientDrawable = GradientDrawable()
            gradientDrawable.cornerRadius = dpToPx(style.borderRadius, textView.context).toFloat()
            // With an empty backgroundColor no fill is set, so the inside stays transparent and
            // only the stroke shows.
            if (style.backgroundColor.isNotEmpty()) {
                gradientDrawable.setColor(textView.context.parseColorOr(style.backgroundColor, android.R.color.transparent))
            }
            gradientDrawable.setStroke(style.borderWidth, textView.context.parseColorOr(style.borderColor, android.R.color.transparent))
            ViewCompat.setBackground(textView, gradientDrawable)
        } else {
            // image buttons load their background off the main thread
            Single.fromCallable { createBackground(bean.image, fs) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ bgDrawable -> ViewCompat.setBackground(textView, bgDrawable) }, { e -> throw Exception(e) })
        }

        // The text view was just created, so its params are null and it always gets the button's
        // full size at zero offset.
        val textViewLp: ViewGroup.LayoutParams = textView.layoutParams ?: FrameLayout.LayoutParams(0, 0).apply {
            width = dpToPx(style.width, textView.context)
            height = dpToPx(style.height, textView.context)
            leftMargin = 0
            topMargin = 0
        }
        if (textView.layoutParams == null) {
            textView.layoutParams = textViewLp
        }

        textView.setTextColor(textView.context.parseColorOr(style.color, AppResources.ColorResources.black))
        // A fontSize of zero or less falls back to 14 dip, while 18 gives 18 dip.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, if (style.fontSize <= 0) 14f else style.fontSize.toFloat())
        // Any textAlign other than the center and end constants, empty included, aligns to the
        // start; both non-centered cases also center vertically.
        textView.gravity = when (style.textAlign) {
            ButtonStyle.TEXT_ALIGN_CENTER -> Gravity.CENTER
            ButtonStyle.TEXT_ALIGN_END -> Gravity.END or Gravity.CENTER_VERTICAL
            else -> Gravity.START or Gravity.CENTER_VERTICAL
        }

        textView.requestLayout()
        // Each bind adds a new TextView child, and earlier children are not removed here.
        addView(textView)
    }

    /**
     * Runs on the io scheduler. It picks a source by the uri's prefix, decodes it, and returns a
     * layered drawable, or null when decoding yields nothing or style is unset.
     */
    private fun createBackground(uri: String, fileSystemManager: PackageFileManager): LayerDrawable? {
        var resultDrawable: LayerDrawable? = null
        try {
            val bgDrawable: Drawable? = try {
                // An empty uri gives an empty BitmapDrawable without any lookup.
                if (uri.isEmpty()) {
                    BitmapDrawable()
                } else if (uri.startsWith("blfile://")) {
                    val path = fileSystemManager.resolveProtocolPath(uri, PassportManager.getUserId())
                    FileInputStream(File(path)).use { Drawable.createFromStream(it, "background") }
                } else if (uri.startsWith("http://") || uri.startsWith("https://")) {
                    // http and https images are downloaded straight from the network, which is why
                    // this call must stay off the main thread.
                    val connection = URL(uri).openConnection()
                    connection.connect()
                    connection.getInputStream().use { Drawable.createFromStream(it, "background") }
                } else {
                    // Any other uri is treated as a package path; a null normalized path throws
                    // FileNotFoundException, which the catch below turns into an empty bitmap.
                    val path = normalizePath(fileSystemManager.resolvePackagePath(uri)) ?: throw FileNotFoundException(uri)
                    FileInputStream(File(path)).use { Drawable.createFromStream(it, "background") }
                }
            } catch (e: Exception) {
                // an unreadable image falls back to an empty bitmap
                BitmapDrawable()
            }

            // Drawable.createFromStream returns null for data it cannot decode, and that null is
            // then set as the text view's background.
            if (bgDrawable == null) {
                return null
            }
            style?.let { style ->
                val bitmapDrawable = bgDrawable as BitmapDrawable
                // The decoded bitmap is redrawn with rounded, antialiased corners using the
                // style's border radius.
                val roundedRectBitmapDrawable = RoundedBitmapDrawableFactory.create(context.resources, bitmapDrawable.bitmap)
                roundedRectBitmapDrawable.cornerRadius = dpToPx(style.borderRadius, context).toFloat()
                roundedRectBitmapDrawable.setAntiAlias(true)
                val radius = dpToPx(style.borderRadius, context).toFloat()
                val filledWidth = dpToPx(style.borderWidth, context).toFloat()
                // RoundRectShape takes two radii per corner, so eight equal values round all four
                // corners alike; the same array also shapes the inner hole.
                val borderRadiiClone = floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
                // The inset RectF cuts a hole borderWidth in from each side, so the shape paints
                // only a ring; with a 4 px width on a 100 by 50 px button, the hole is 92 by 42
                // px.
                val roundRect = RoundRectShape(borderRadiiClone, RectF(filledWidth, filledWidth, filledWidth, filledWidth), borderRadiiClone)
                // border ring underneath, rounded image inset by the border width on top
                ShapeDrawable(roundRect).apply {
                    paint.color = context.parseColorOr(style.borderColor, android.R.color.transparent)

                    resultDrawable = LayerDrawable(arrayOf<Drawable>(this, roundedRectBitmapDrawable)).apply {
                        // Layer 1, the image, is inset by the same width so it fills the hole and
                        // the ring stays visible around it.
                        setLayerInset(1, filledWidth.toInt(), filledWidth.toInt(), filledWidth.toInt(), filledWidth.toInt())
                    }
                }
            }
            return resultDrawable
        } catch (e: Exception) {
            // Failures after loading are reported, and the drawable built so far is returned; it
            // is null unless the layers were already assembled.
            ErrorReporter2.report(e)
            return resultDrawable
        }
    }
}
