/*
 * Reports a single view's exposure once the reporter marks its position pending and at least half
 * of the view's measured area is visible. One shared Rect is reused by every measurement.
 */
package app.player

import android.graphics.Rect
import android.view.View
import com.bilibili.opd.app.bizcommon.context.ExposureHelper
import com.bilibili.opd.app.bizcommon.context.IExposureReporter

object ViewExposureChecker : ViewChecker {
    private final val visibleRect: Rect

    init {
        visibleRect = Rect()
    }

    override fun check(commonView: View, reporter: IExposureReporter?, position: Int, checkType: IExposureReporter.ReporterCheckerType) {
        // 如果没上报过
        if ((reporter == null || reporter.shouldReportExposure(position)) && computeVisibleRatio(commonView) >= 0.5f && reporter != null) {
            reporter.reportExposure(position, extra = null)
        }
    }

    private fun computeVisibleRatio(view: View): Float {
        visibleRect.setEmpty()
        view.getGlobalVisibleRect(visibleRect)
        val pair = ExposureHelper.getVisibleSize(visibleRect)
        val visibleWidth = pair.first
        val visibleHeight = pair.second
        // Unmeasured views count as 0; e.g. 100×50 visible of 200×100 gives 0.25.
        return if (view.measuredWidth <= 0 || view.measuredHeight <= 0) 0f else (((visibleHeight * visibleWidth).toFloat() / (view.measuredWidth * view.measuredHeight)).toFloat())
    }
}
