/*
 * Computes a maximum height in pixels for the operation banner in each player screen mode. All
 * three heights are derived once at construction from the screen size, the status bar, the banner
 * container's bottom margin and fixed dp offsets. getMaxHeight then picks one by reading the
 * room's current screen mode on every call. Later changes to screen size or margin are not
 * reflected until a new holder is built.
 */
package app.player

import android.content.Context
import android.view.ViewGroup

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomRootViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.widget.LiveRoomOperationBannerContainer

import tv.danmaku.android.log.BLog

class MaxHeightHolder(context: Context, private val root: LiveRoomRootViewModel,
                      private val container: LiveRoomOperationBannerContainer) {
    private val TAG = "LiveOperationMaxHeightHolder"
    private val ADJUST_RATIO = 0.8f

    private val displayHeight = DisplayUtils.getScreenHeight(context)
    private val displayWidth = DisplayUtils.getScreenWidth(context)

    /**
     * Must stay declared after displayHeight, because Kotlin initializes properties in order and
     * computeMaxHeight reads displayHeight, which would still be 0 if declared later.
     */
    private val verticalThumbHeight = computeMaxHeight(
        context = context
    )
    /**
     * Vertical fullscreen gets 80 percent of the screen height, and landscape gets 80 percent of
     * the screen width.
     */
    private val verticalFullscreenHeight = scaleHeight(displayHeight)
    private val landscapeHeight = scaleWidth(displayWidth)

    fun getMaxHeight(): Int {
        val mode = root.roomData.screenMode.value
        // Any mode other than the three listed yields 0.
        return when (mode) {
            PlayerScreenMode.VERTICAL_THUMB ->
                verticalThumbHeight
            PlayerScreenMode.VERTICAL_FULLSCREEN ->
                verticalFullscreenHeight
            PlayerScreenMode.LANDSCAPE ->
                landscapeHeight
            else -> 0
        }
    }

    /**
     * 小窗模式高度 = 屏幕高度 + 状态栏高度 - 屏幕短边 - 37dp - 68dp - 运营位底部边距
     */
    private fun computeMaxHeight(context: Context): Int {
        val minSide = getScreenMinSide(context)
        val verticalTabHeight = LiveEventReporter.dipToPx(context, 37f)
        val primaryCardHeight = LiveEventReporter.dipToPx(context, 68f)
        val bannerMargin = getBannerBottomMargin()
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(context)

        // Example: height 2000, status bar 80, computed side 1080, tab 111, card 204 and margin 30
        // give 2000+80-1080-111-204-30 = 655. Nothing here prevents a negative result.
        val maxHeight = displayHeight +
                statusBarHeight - minSide -
                verticalTabHeight -
                primaryCardHeight -
                bannerMargin

        if (LiveLog.isLevelEnabled(3)) {
            val message = try {
                "$displayHeight + $statusBarHeight - $minSide - $verticalTabHeight - $primaryCardHeight - $bannerMargin = $maxHeight"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(TAG, message ?: "")
        }
        return maxHeight
    }

    private fun getScreenMinSide(context: Context): Int {
        val point = StatusBarUtils.getRealScreenSize(context)
        // The side subtracted above is whatever computeScaledSize derives from the real screen
        // width and height.
        return AspectRatioUtils.computeScaledSize(point.x, point.y)
    }

    private fun getBannerBottomMargin(): Int {
        val layoutParams = container.layoutParams
        // A container without margin layout params, including null ones, contributes 0.
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            return layoutParams.bottomMargin
        }
        return 0
    }

    private fun scaleHeight(height: Int): Int {
        // toInt truncates, so 2341 * 0.8 = 1872.8 becomes 1872.
        return (height * ADJUST_RATIO).toInt()
    }

    private fun scaleWidth(width: Int): Int {
        return (width * ADJUST_RATIO).toInt()
    }

    fun isLandscape(): Boolean {
        // Reads the current mode on each call, like getMaxHeight.
        return root.roomData.screenMode.value == PlayerScreenMode.LANDSCAPE
    }

}
