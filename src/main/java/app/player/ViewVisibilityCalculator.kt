/*
 * Estimates what fraction of a view's measured area is on screen by clipping its global visible
 * rectangle to the screen bounds. For a rect of (-20, 100, 500, 400) on a 1080x1920 screen, the
 * clipped size is 500x300, so a 500x600 view gives 0.5. Views not yet measured give 0.
 */
package app.player

import android.graphics.Rect
import android.view.View
import com.mall.base.ScreenUtils
import com.mall.base.context.MallContext

object ViewVisibilityCalculator {
    private val tmpVisibleRect = Rect()

    private fun visibleSizeOf(rect: Rect): Pair<Int, Int>{
        val left = Math.max(rect.left, 0)
        val top = Math.max(rect.top, 0)

        val right = Math.min(rect.right, ScreenUtils.getScreenWidth(MallContext.getInstance().application))
        val bottom = Math.min(rect.bottom, ScreenUtils.getScreenHeight(MallContext.getInstance().application))

        return (right - left) to (bottom - top)
    }

    fun visibleAreaRatio(view:View):Float{
        tmpVisibleRect.setEmpty()
        view.getGlobalVisibleRect(tmpVisibleRect)

        val (width, height) = visibleSizeOf(tmpVisibleRect)

        return if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            (height * width).toFloat() / (view.measuredWidth * view.measuredHeight)
        } else {
            0F
        }
    }
}
