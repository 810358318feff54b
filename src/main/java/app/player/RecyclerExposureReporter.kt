/*
 * Walks the rows a RecyclerView currently shows and reports each exposure through the adapter,
 * which must itself implement IExposureReporter. Only a LinearLayoutManager is handled, because it
 * supplies the first and last visible positions.
 */
package app.player

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.bilibili.opd.app.bizcommon.context.IExposureReporter

class RecyclerExposureReporter : RecyclerViewChecker {
    override fun check(recyclerView : RecyclerView, type: IExposureReporter.ReporterCheckerType) {
        // Any other layout manager, or an adapter that does not implement the reporter, returns
        // without reporting anything.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val adapter = recyclerView.adapter as? IExposureReporter ?: return
        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        // A position of -1 means no item is visible, as with an empty list, so the loop runs only
        // over a real range such as 3..7.
        if (firstVisible != -1 && lastVisible != -1 && firstVisible <= lastVisible) {
            for (i in firstVisible..lastVisible) {
                val holder = recyclerView.findViewHolderForAdapterPosition(i)
                // A position inside the range can still have no bound holder; such positions are
                // skipped.
                holder ?: continue
                val view = holder.itemView ?: continue
                // The adapter must accept the position and check type, and the row's view must
                // also pass isViewVisible.
                if (adapter.shouldReportExposure(i, type) && isViewVisible(view)) {
                    adapter.reportExposure(i, type, view)
                }
            }
        }
    }
}
