/*
 * Reports one view's exposure at a given position, but only when the reporter accepts that
 * position and check type and the view passes isViewVisible.
 */
package app.player

import android.view.View
import com.bilibili.opd.app.bizcommon.context.IExposureReporter

class CommonViewExposureReporter : ViewChecker {
    override fun check(
        commonView: View,
        reporter: IExposureReporter?,
        position: Int,
        checkType: IExposureReporter.ReporterCheckerType
    ) {
        // A null reporter passes this test, but the null-checked call below then skips the report,
        // so nothing is sent.
        if (null == reporter || reporter.shouldReportExposure(position, checkType)) {
            if (isViewVisible(commonView)) reporter?.reportExposure(
                position,
                checkType,
                commonView
            )
        }
    }
}
