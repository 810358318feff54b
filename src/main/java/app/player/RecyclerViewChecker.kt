package app.player

import android.support.v7.widget.RecyclerView
import com.bilibili.opd.app.bizcommon.context.IExposureReporter

/**
 * RecyclerView可见性检查器
 */
interface RecyclerViewChecker:ExposureChecker
{
    /**
     * 对RecyclerView的可见性进行检查决定是否上报ListView中哪个Item上报
     */
    fun check(recyclerView: RecyclerView, type: IExposureReporter.ReporterCheckerType= IExposureReporter.ReporterCheckerType.DefaultChecker)
}
