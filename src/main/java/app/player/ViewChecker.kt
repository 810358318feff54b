package app.player

import android.view.View
import com.bilibili.opd.app.bizcommon.context.IExposureReporter

/**
 * 单View(ListView除外)可见性检查器
 */
interface ViewChecker:ExposureChecker
{
    /**
     * 对单个View的可见性进行检查决定是否上报
     */
    fun check(view: View, reporter: IExposureReporter?, position: Int = 0, type: IExposureReporter.ReporterCheckerType = IExposureReporter.ReporterCheckerType.DefaultChecker)
}
