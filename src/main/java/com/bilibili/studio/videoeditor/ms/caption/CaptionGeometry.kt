/*
 * Maps caption corner points from the live window's canonical coordinates to view coordinates, and
 * turns a four-point outline into a closed Path and then a Region. pointsToRegion chains
 * pointsToPath and pathToRegion, and passes on null when the list is not exactly four points.
 */
package com.bilibili.studio.videoeditor.ms.caption

import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Region
import com.bilibili.studio.videoeditor.ms.LiveWindow
import tv.danmaku.android.log.BLog

object CaptionGeometry {

    fun mapToView(liveWindow: LiveWindow, pointFList: List<PointF>): List<PointF> {
        val result = ArrayList<PointF>()
        pointFList.forEach { pt ->
            result.add(liveWindow.mapCanonicalToView(pt))
        }
        return result
    }

    /**
     * 将四个点转换成Region
     */
    fun pointsToRegion(pointFList: List<PointF>): Region? {
        val path = pointsToPath(pointFList)
        return if (path != null) {
            pathToRegion(path)
        } else {
            null
        }
    }

    /**
     * 将四个点转换成Path
     */
    fun pointsToPath(pointFList: List<PointF>): Path? {
        // Any other count is logged and rejected, so pointsToRegion also returns null.
        if (pointFList.size != 4) {
            BLog.e(" pointFList.size() != 4")
            return null
        }
        val path = Path()
        with(path) {
            moveTo(pointFList[0].x, pointFList[0].y)
            lineTo(pointFList[1].x, pointFList[1].y)
            lineTo(pointFList[2].x, pointFList[2].y)
            lineTo(pointFList[3].x, pointFList[3].y)
            // Corners are joined in list order, so they must run around the outline, not across
            // it.
            lineTo(pointFList[0].x, pointFList[0].y)
            close()
        }
        return path
    }

    /**
     * path对象转换Region
     */
    fun pathToRegion(path: Path): Region {
        val rectF = RectF()
        // The clip bounds are truncated to Int, so 10.7 becomes 10 and fractional edges are cut
        // off.
        path.computeBounds(rectF, true)

        val region = Region()
        region.setPath(path, Region(rectF.left.toInt(), rectF.top.toInt(), rectF.right.toInt(), rectF.bottom.toInt()))
        return region
    }
}
