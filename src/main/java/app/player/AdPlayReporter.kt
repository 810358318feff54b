/*
 * Turns player lifecycle callbacks into ad monitor reports for one video, identified by avid and
 * cid. Start reports entry, and pause and stop report process stages 0 and 4. Progress reports the
 * quarter milestones, and resume reports close and then clears the reporter.
 */
package app.player

import com.bilibili.ad.adview.videodetail.danmaku.bean.AdMonitorReportUrls

class AdPlayReporter(private val reportUrls: AdMonitorReportUrls?, private val avid: Long, private val cid: Long) : PlayerEvents {
    private val reporter = AdMonitorReporter()

    override fun onResume() {
        super.onResume()
        reporter.reportClose(reportUrls, avid, cid)
        reporter.clear()
    }

    override fun onStart() {
        super.onStart()
        reporter.reportEnter(reportUrls, avid, cid)
    }

    override fun onPause() {
        super.onPause()
        reporter.reportProcess0(reportUrls, avid, cid)
    }

    override fun onProgress(duration: Int, progress: Int, tolerance: Int) {
        super.onProgress(duration, progress, tolerance)
        // Report the 25%, 50% and 75% milestones when progress falls within the tolerance around them
        val quarter = (duration * 0.25).toInt()
        val half = (duration * 0.5).toInt()
        val threeQuarter = (duration * 0.75).toInt()
        // With duration 1000 and tolerance 10, quarter is 250, so progress from 240 to 259 reports
        // stage 1, since the upper end is exclusive. A tolerance of 0 gives empty ranges, so
        // nothing fires. If the ranges overlap, the earliest milestone wins.
        if (progress in (quarter - tolerance) until (quarter + tolerance)) {
            reporter.reportProcess1(reportUrls, avid, cid)
        } else if (progress in (half - tolerance) until (half + tolerance)) {
            reporter.reportProcess2(reportUrls, avid, cid)
        } else if (progress in (threeQuarter - tolerance) until (threeQuarter + tolerance)) {
            reporter.reportProcess3(reportUrls, avid, cid)
        }
    }

    override fun onStop() {
        super.onStop()
        reporter.reportProcess4(reportUrls, avid, cid)
    }
}
