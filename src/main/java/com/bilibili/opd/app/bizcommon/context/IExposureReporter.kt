package com.bilibili.opd.app.bizcommon.context

import android.view.View

/**
 * A list (or view) whose items report their exposure: the checkers ask whether an item still
 * wants reporting and report it once it shows.
 */
interface IExposureReporter {
    enum class ReporterCheckerType {
        DefaultChecker,
        ExtraChecker,
        CustomChecker
    }

    fun shouldReportExposure(index: Int, type: ReporterCheckerType = ReporterCheckerType.DefaultChecker): Boolean

    fun reportExposure(index: Int, type: ReporterCheckerType = ReporterCheckerType.DefaultChecker, extra: View? = null)
}
