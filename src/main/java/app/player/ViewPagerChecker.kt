package app.player

import android.support.v4.view.ViewPager
import com.bilibili.opd.app.bizcommon.context.IExposureReporter

/**
 * ViewPager的可见性检查器
 */
interface ViewPagerChecker:ExposureChecker
{
    /**
     * 检查指定Item
     */
    fun check(viewPager: ViewPager, position: Int, type:IExposureReporter.ReporterCheckerType = IExposureReporter.ReporterCheckerType.CustomChecker)

    /**
     * 检查当前Item
     */
    fun checkCurrent(viewPager: ViewPager, type: IExposureReporter.ReporterCheckerType = IExposureReporter.ReporterCheckerType.CustomChecker)
}
