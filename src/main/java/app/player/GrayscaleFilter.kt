/*
 * Dims an ImageView or restores it by rewriting the diagonal of one shared 4x5 color matrix and
 * wrapping the matrix in a new ColorMatrixColorFilter. Because the matrix is shared, each call
 * sets all four diagonal entries before the filter is built, so a dim state never leaks into a
 * normal call.
 */
package app.player

import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView

/**
 * 透明度过滤器工具类
 * 用于降低ImageView的不透明度，或恢复正常滤镜
 */
object GrayscaleFilter {

    /**
     * 设置ImageView的半透明状态
     * @param img 目标ImageView
     * @param dim true:半透明模式, false:正常模式
     */
    fun setDimmed(img: ImageView, dim: Boolean) {
        if (dim) applyDimFilter(img) else applyNormalFilter(img)
    }

    /** 应用正常模式滤镜 */
    fun applyNormalFilter(img: ImageView) {
        // Restores all four scales to 1, the identity, so the image draws unchanged.
        resetMatrix()
        img.colorFilter = ColorMatrixColorFilter(colorMatrix)
    }

    /** 应用半透明滤镜 */
    fun applyDimFilter(img: ImageView) {
        // Indices 0, 6, 12 and 18 hold the R, G, B and A scales of the row-major matrix. A scale
        // of 0.7 on alpha keeps the colors but lowers the opacity, so an alpha of 255 becomes
        // about 178.
        setMatrixDiagonal(1f, 1f, 1f, 0.7f)
        img.colorFilter = ColorMatrixColorFilter(colorMatrix)
    }

    /** 重置矩阵为默认值 */
    private fun resetMatrix() {
        colorMatrix[0] = 1f
        colorMatrix[6] = 1f
        colorMatrix[12] = 1f
        colorMatrix[18] = 1f
    }

    /** 设置矩阵对角线元素 */
    private fun setMatrixDiagonal(r: Float, g: Float, b: Float, a: Float) {
        colorMatrix[0] = r
        colorMatrix[6] = g
        colorMatrix[12] = b
        colorMatrix[18] = a
    }

    // 共用的颜色矩阵
    private var colorMatrix = floatArrayOf(
        1f, 0f, 0f, 0f, 0f,
        0f, 1f, 0f, 0f, 0f,
        0f, 0f, 1f, 0f, 0f,
        0f, 0f, 0f, 1f, 0f
    )
}
