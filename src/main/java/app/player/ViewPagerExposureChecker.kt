package app.player

import android.graphics.Rect
import android.support.v4.view.ViewPager
import android.view.View
import com.bilibili.opd.app.bizcommon.context.ExposureHelper
import com.bilibili.opd.app.bizcommon.context.ExposurePagerAdapter
import com.bilibili.opd.app.bizcommon.context.IExposureReporter

object ViewPagerExposureChecker : ViewPagerChecker {
    private final val visibleRect: Rect

    init {
        visibleRect = Rect()
    }

    /**
     * The adapter must be an ExposurePagerAdapter or the cast throws. Pages with no item view are
     * skipped.
     */
    override fun check(viewPager: ViewPager, position: Int, type: IExposureReporter.ReporterCheckerType) {
        val adapter = viewPager.adapter as ExposurePagerAdapter?
        if (adapter != null) {
            val view = adapter.getItemView(position)
            if (view != null && adapter.shouldReport(position) && isSufficientlyVisible(view)) {
                adapter.report(position, extra = null)
            }
        }
    }

    override fun checkCurrent(viewPager: ViewPager, type: IExposureReporter.ReporterCheckerType) {
        check(viewPager, viewPager.currentItem)
    }

    /**
     * A zero visible width or height fails outright. For example, 300x100 visible of a 300x200
     * view gives exactly 0.5 and passes.
     */
    private fun isSufficientlyVisible(view: View): Boolean {
        visibleRect.setEmpty()
        view.getGlobalVisibleRect(visibleRect)
        val pair = ExposureHelper.getVisibleSize(visibleRect)
        val visibleWidth = pair.first
        val visibleHeight = pair.second
        return view.measuredWidth > 0 && view.measuredHeight > 0 && visibleWidth > 0 && visibleHeight > 0 && (((visibleHeight * visibleWidth).toFloat() / (view.measuredWidth * view.measuredHeight))).toFloat() >= 0.5f
    }
}
