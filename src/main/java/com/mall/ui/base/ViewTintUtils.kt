/*
 * Sets colour filters on Drawables and ImageViews, with one overload for each target. The tint
 * methods use PorterDuff modes, and the resource variant resolves its colour through UiUtils
 * first. The matrix methods write the diagonal of one shared 4x5 array, then build a
 * ColorMatrixColorFilter from it. Because the array is shared, each method must set every diagonal
 * entry before building its filter.
 */
package com.mall.ui.base

import android.graphics.ColorMatrixColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.widget.ImageView
import app.player.UiUtils

object ViewTintUtils {
    /**
     * 给Drawable加上颜色遮罩
     *
     * @param drawble drawable对象
     * @param color   颜色
     */
    fun applyTint(drawble: Drawable, @ColorInt color: Int) {
        // MULTIPLY scales each channel of the image by the colour, so white areas take the full
        // colour and black stays black.
        drawble.setColorFilter(
                color,
                PorterDuff.Mode.MULTIPLY)
    }

    /**
     * 给ImageView加上颜色遮罩
     * @param img   ImageView对象
     * @param color 颜色
     */
    fun applyTint(img: ImageView, @ColorInt color: Int) {
        img.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }

    /**
     * 给Drawable设置单位颜色矩阵，恢复原本的颜色
     *
     * @param drawble  Drawable对象
     */
    fun applyGrayscale(drawble: Drawable) {
        // Resetting the diagonal to 1 undoes the 0.7 alpha left by applyDimmed, giving an identity
        // filter that leaves colours unchanged.
        resetColorMatrix()
        drawble.colorFilter = ColorMatrixColorFilter(colorMatrix)
    }

    /**
     * 给ImageView设置单位颜色矩阵，恢复原本的颜色
     *
     * @param img  ImageView对象
     */
    fun applyGrayscale(img: ImageView) {
        resetColorMatrix()
        val filter = ColorMatrixColorFilter(colorMatrix)
        img.colorFilter = filter
    }

    /**
     * 给Drawable加上颜色遮罩
     *
     * @param drawble drawable对象
     * @param color   颜色id
     */
    fun applyTintRes(drawble: Drawable, @ColorRes color: Int) {
        // Unlike applyTint, SRC_ATOP paints the flat colour over every non-transparent pixel and
        // keeps only the image's alpha.
        drawble.setColorFilter(UiUtils.getColor(color),
                PorterDuff.Mode.SRC_ATOP)
    }

    private val colorMatrix = floatArrayOf(1f, 0f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f, 0f,
            0f, 0f, 1f, 0f, 0f,
            0f, 0f, 0f, 1f, 0f)

    /**
     * 给Drawable加上变暗的效果
     *
     * @param drawble  Drawable对象
     */
    fun applyDimmed(drawble: Drawable) {
        // Only the alpha scale changes: with 0.7 at index 18, a pixel of alpha 255 comes out at
        // about 178 while RGB stay the same.
        setColorMatrixDiagonal(1f, 1f, 1f, 0.7f)
        drawble.colorFilter = ColorMatrixColorFilter(colorMatrix)
    }

    /**
     * 给ImageView加上变暗的效果
     *
     * @param img  ImageView对象
     */
    fun applyDimmed(img: ImageView) {
        setColorMatrixDiagonal(1f, 1f, 1f, 0.7f)
        val filter = ColorMatrixColorFilter(colorMatrix)
        img.colorFilter = filter
    }

    private fun resetColorMatrix() {
        colorMatrix[0] = 1f
        colorMatrix[6] = 1f
        colorMatrix[12] = 1f
        colorMatrix[18] = 1f
    }

    private fun setColorMatrixDiagonal(diag0: Float, diag1: Float, diag2: Float,
                                       diag3: Float) {
        colorMatrix[0] = diag0
        colorMatrix[6] = diag1
        colorMatrix[12] = diag2
        colorMatrix[18] = diag3
    }
}
