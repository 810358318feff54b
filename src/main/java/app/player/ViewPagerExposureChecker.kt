/*
 * Reports exposure for ViewPager pages whose adapter supplies an exposure view per position.
 * checkCurrent passes the current item to check, which reports a page only when the adapter marks
 * it pending and its view is at least half visible by area; one shared Rect serves every
 * measurement.
 */
package app.player

import android.graphics.Rect
import android.support.v4.view.ViewPager
import android.view.View
import com.bilibili.opd.app.bizcommon.context.ExposureHelper
import com.bilibili.opd.app.bizcommon.context.IExposureReporter
import com.bilibili.opd.app.bizcommon.context.IExposureViewReporter

object ViewPagerExposureChecker : ViewPagerChecker {
    private final val visibleRect: Rect

    init {
        visibleRect = Rect()
    }

    /**
     * The adapter must be an IExposureViewReporter or the cast throws. Pages with no item view are
     * skipped.
     */
    override fun check(viewPager: ViewPager, position: Int, type: IExposureReporter.ReporterCheckerType) {
        val adapter = viewPager.adapter as IExposureViewReporter?
        if (adapter != null) {
            val view = adapter.getExposureView(position)
            // The conditions short-circuit, so the view is measured only when it exists and is
            // still pending.
            if (view != null && adapter.shouldReportExposure(position) && isSufficientlyVisible(view)) {
                adapter.reportExposure(position, extra = null)
            }
        }
    }

    override fun checkCurrent(viewPager: ViewPager, type: IExposureReporter.ReporterCheckerType) {
        check(viewPager, viewPager.currentItem)
    }

    private fun isSufficientlyVisible(view: View): Boolean {
        visibleRect.setEmpty()
        view.getGlobalVisibleRect(visibleRect)
        val pair = ExposureHelper.getVisibleSize(visibleRect)
        val visibleWidth = pair.first
        val visibleHeight = pair.second
        // Any zero measured or visible side fails; e.g. 200×60 visible of 200×100 gives 0.6 and
        // passes.
        return view.measuredWidth > 0 && view.measuredHeight > 0 && visibleWidth > 0 && visibleHeight > 0 && (((visibleHeight * visibleWidth).toFloat() / (view.measuredWidth * view.measuredHeight))).toFloat() >= 0.5f
    }
}
