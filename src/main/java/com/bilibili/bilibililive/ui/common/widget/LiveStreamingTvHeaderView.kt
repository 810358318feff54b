/*
 * Draws a themed header band whose bottom edge bows downward in a curve, with an optional icon
 * near the top-left. Attributes read once in init set the band height, whether a landscape icon is
 * loaded and whether any icon is shown. onAttachedToWindow and onConfigurationChanged keep the
 * orientation flag current, and onDraw picks the portrait or landscape outline from that flag.
 */
package com.bilibili.bilibililive.ui.common.widget

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

import app.player.DensityUtils2
import app.player.ResourceIds3
import app.player.ThemeManager
import app.player.ThemeUtils

import kotlin.math.min

class LiveStreamingTvHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /**
     * These are lazily computed pixel sizes: the default band height, the fixed landscape band
     * height, and the extra depth of the curve's control point below the band.
     */
    private val DEFAULT_DISPLAY_HEIGHT by lazy { DensityUtils2.dpToPx(context, 146f) }
    private val LAND_RECT_DISPLAY_H by lazy { DensityUtils2.dpToPx(context, 87f) }
    private val PORT_QUAD_DISPLAY_H by lazy { DensityUtils2.dpToPx(context, 60f) }

    /**
     * This is the height of the straight-sided part in portrait. Init replaces this starting value
     * with the displayHeight attribute, which falls back to 146dp.
     */
    var portRectDisplayHeight: Int = DensityUtils2.dpToPx(context, 146f)

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var isPortrait = true
    private var canOrientation = true
    private val clipPath = Path()
    private var showTitle = true
    private var screenWidth = 0
    private var screenHeight = 0
    private var portIcon: Bitmap? = null
    private var landIcon: Bitmap? = null
    private var statusHeight = 0

    init {
        val a = context.obtainStyledAttributes(attrs, ResourceIds3.StyleableIds.LiveStreamingTvHeaderView)
        portRectDisplayHeight =
            a.getDimension(
                ResourceIds3.StyleableIds.LiveStreamingTvHeaderView_displayHeight,
                DEFAULT_DISPLAY_HEIGHT.toFloat()
            ).toInt()
        canOrientation =
            a.getBoolean(ResourceIds3.StyleableIds.LiveStreamingTvHeaderView_canOrientation, true)
        showTitle =
            a.getBoolean(ResourceIds3.StyleableIds.LiveStreamingTvHeaderView_isShowBiliTV, true)
        a.recycle()

        // The colour is resolved only once, here, so a theme change after construction leaves the
        // band in its old colour.
        if (ThemeManager.isNightMode()) {
            paint.color =
                ThemeUtils.resolveColor(context, ResourceIds3.ColorRes2.live_streaming_theme_live_head_bg)
        } else {
            if (ThemeManager.isTintEnabled()) {
                paint.color =
                    ThemeUtils.resolveColor(context, ResourceIds3.ColorRes2.live_streaming_theme_bg)
            } else {
                paint.color =
                    ThemeUtils.resolveColor(context, ResourceIds3.ColorRes2.theme_color_secondary)
            }
        }
        paint.style = Paint.Style.FILL
        screenWidth = DensityUtils2.screenWidth(context)
        // When showTitle is false, neither icon is decoded and onDraw draws only the shape.
        // landIcon also stays null when canOrientation is false.
        if (showTitle) {
            if (ThemeManager.isTintEnabled()) {
                if (canOrientation) {
                    landIcon = BitmapFactory.decodeResource(resources, ResourceIds3.DrawableIds.ic_live_stream_tv_head_land_gray)
                }
                portIcon = BitmapFactory.decodeResource(resources, ResourceIds3.DrawableIds.ic_live_stream_tv_head_land_gray)
            } else {
                if (canOrientation) {
                    landIcon = BitmapFactory.decodeResource(resources, ResourceIds3.DrawableIds.ic_live_stream_tv_head_land)
                }
                portIcon = BitmapFactory.decodeResource(resources, ResourceIds3.DrawableIds.ic_live_stream_tv_head_port)
            }
        }
        statusHeight = DensityUtils2.getStatusBarHeight(context)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = widthMeasureSpec
        val height = measureHeight(heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    /**
     * The natural height is the band plus the curve depth. UNSPECIFIED returns it, AT_MOST caps it
     * at the parent's limit, and EXACTLY keeps the given size. At density 2 with the default band,
     * the natural height is 292+120=412, so an AT_MOST limit of 300 yields 300.
     */
    private fun measureHeight(measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        var specSize = MeasureSpec.getSize(measureSpec)
        when (specMode) {
            MeasureSpec.AT_MOST -> specSize = min(specSize, portRectDisplayHeight + PORT_QUAD_DISPLAY_H)
            MeasureSpec.EXACTLY -> {
            }
            MeasureSpec.UNSPECIFIED -> specSize = portRectDisplayHeight + PORT_QUAD_DISPLAY_H
        }
        return specSize
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val resources = resources
        isPortrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        screenHeight =
            if (isPortrait) DensityUtils2.getScreenHeight(context) else DensityUtils2.screenWidth(context)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The path is rebuilt on every draw because the orientation and screen width may have
        // changed since the last frame.
        clipPath.reset()
        if (isPortrait) {
            with(clipPath) {
                moveTo(0f, portRectDisplayHeight.toFloat())
                lineTo(0f, 0f)
                lineTo(screenWidth.toFloat(), 0f)
                lineTo(screenWidth.toFloat(), portRectDisplayHeight.toFloat())
                // The curve runs from the bottom-right corner back to the start point. Its control
                // point is centred and PORT_QUAD_DISPLAY_H below the band, so the middle of the
                // edge sags by half that depth.
                quadTo(
                    (screenWidth / 2).toFloat(),
                    (portRectDisplayHeight + PORT_QUAD_DISPLAY_H).toFloat(),
                    0f,
                    portRectDisplayHeight.toFloat()
                )
            }
            // Clipping to the path before filling keeps the icon, which is drawn afterwards,
            // inside the curved outline.
            canvas?.clipPath(clipPath)
            canvas?.drawPath(clipPath, paint)

            portIcon?.let {
                canvas?.drawBitmap(it, 0f, (statusHeight / 2).toFloat(), null)
            }

        } else {
            with(clipPath) {
                moveTo(0f, LAND_RECT_DISPLAY_H.toFloat())
                lineTo(0f, 0f)
                lineTo(screenWidth.toFloat(), 0f)
                lineTo(screenWidth.toFloat(), LAND_RECT_DISPLAY_H.toFloat())
                quadTo(
                    (screenWidth / 2).toFloat(),
                    (PORT_QUAD_DISPLAY_H + LAND_RECT_DISPLAY_H).toFloat(),
                    0f,
                    LAND_RECT_DISPLAY_H.toFloat()
                )
            }
            canvas?.clipPath(clipPath)
            canvas?.drawPath(clipPath, paint)
            landIcon?.let {
                canvas?.drawBitmap(it, 0f, (statusHeight / 2).toFloat(), null)
            }
        }
    }

    /**
     * Orientations other than portrait or landscape leave isPortrait unchanged, while the screen
     * width is refreshed in every case.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        screenWidth = DensityUtils2.screenWidth(context)
        if (newConfig?.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true
        } else if (newConfig?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false
        }
    }
}
