/*
 * Reports item exposure for a RecyclerView with a LinearLayoutManager and an IExposureReporter
 * adapter. check first scans the visible range and stops unless some item there is still pending;
 * it then narrows each end with findEdgePosition, which measures just that one edge view, and
 * reports every pending position between the narrowed bounds. One shared Rect is reused for each
 * measurement, so checks must not run concurrently.
 */
package app.player

import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.bilibili.opd.app.bizcommon.context.ExposureHelper
import com.bilibili.opd.app.bizcommon.context.IExposureReporter

object RecyclerViewExposureChecker : RecyclerViewChecker {
    private final val visibleRect: Rect
    init {
        visibleRect = Rect()
    }

    override fun check(recyclerView: RecyclerView, type: IExposureReporter.ReporterCheckerType) {
        val layout = recyclerView.layoutManager
        if (layout is LinearLayoutManager) {
            // A null adapter ends the check, while an adapter that is not an IExposureReporter
            // makes the cast throw.
            val adapter = recyclerView.adapter as IExposureReporter?
            if (adapter != null) {
                val positionStart = layout.findFirstVisibleItemPosition()
                val positionEnd = layout.findLastVisibleItemPosition()
                // Either value is -1 when no item is visible.
                if (positionStart != -1 && positionEnd != -1) {
                    var hasPendingItem = false
                    loop@ for (position in positionStart..positionEnd) {
                        // 有没上报过的Item存在时，进入逻辑
                        if (adapter.shouldReportExposure(position)) {
                            hasPendingItem = true
                            break@loop
                        }
                    }
                    if (hasPendingItem) {
                        // Each end is tested only once: it may stay put, move one step inward, or
                        // become -1 when its view fails the half-visible side test.
                        val edgePositionStart = findEdgePosition(true, recyclerView, layout, positionStart)
                        val edgePositionEnd = findEdgePosition(false, recyclerView, layout, positionEnd)
                        // Rejected or crossed edges skip reporting; e.g. one visible item at 4
                        // with a passing side but area under half gives start 5 and end 3.
                        if (edgePositionEnd >= 0 && edgePositionStart >= 0 && edgePositionEnd >= edgePositionStart && edgePositionStart <= edgePositionEnd) {
                            var index = edgePositionStart
                            // Stops at edgePositionEnd, or earlier if the bound from layout.itemCount
                            // comes first.
                            while (index < layout.itemCount) {
                                // Only positions the adapter still marks pending are reported, so
                                // repeat checks skip ones it has cleared.
                                if (adapter.shouldReportExposure(index)) {
                                    adapter.reportExposure(index, extra = null)
                                }
                                if (index == edgePositionEnd) {
                                    break
                                }
                                index++
                            }
                        }
                    }
                }
            }
        }
    }

    private fun findEdgePosition(isFromStart: Boolean, recyclerView: RecyclerView, layout: LinearLayoutManager, pos: Int): Int {
        // No view holder bound at this position means the edge is rejected.
        val vh = recyclerView.findViewHolderForAdapterPosition(pos)
        if (vh != null) {
            visibleRect.setEmpty()
            vh.itemView.getGlobalVisibleRect(visibleRect)
            val pair = ExposureHelper.getVisibleSize(visibleRect)
            val visibleWidth = pair.first
            val visibleHeight = pair.second
            // Zero measured width or height rejects the edge instead of dividing by zero.
            if (vh.itemView.measuredWidth > 0 && vh.itemView.measuredHeight > 0) {
                val visibleWidthRatio = (visibleWidth.toFloat() / vh.itemView.measuredWidth)
                val visibleHeightRatio = (visibleHeight.toFloat() / vh.itemView.measuredHeight)
                val area = ((visibleHeight * visibleWidth).toFloat() / (vh.itemView.measuredWidth * vh.itemView.measuredHeight))
                // Height is tested when layout.orientation is 0, width otherwise. For example, 120 of 200
                // visible tall and 150 of 300 wide passes at 0.6 but has area 0.3, so the position
                // steps inward.
                val visibleRatio = (if (layout.orientation == 0) visibleHeightRatio else visibleWidthRatio)
                if (visibleRatio < 0.5f) {
                    // 可见宽度或高度小于阈值
                    return -1
                }
                if (area >= 0.5f) {
                    // 面积比大于阈值，既是边界元素
                    return pos
                } else {
                    // 继续找边界元素
                    return if (isFromStart) pos + 1 else pos - 1
                }
            } else {
                return -1
            }
        }
        return -1
    }
}
