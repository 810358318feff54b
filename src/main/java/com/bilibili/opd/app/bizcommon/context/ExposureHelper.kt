package com.bilibili.opd.app.bizcommon.context

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import app.player.RecyclerViewChecker
import java.util.WeakHashMap

/**
 * Exposure reporting: a list bound here is checked when it settles after a scroll (and once when
 * bound), so that its reporter reports the items that show; a page bound here has its pending ad
 * reports cancelled when it unbinds.
 */
object ExposureHelper {
    interface Callback {
        fun cancelAdReports()
    }

    private val pages = WeakHashMap<ExposureTarget, Callback>()

    @JvmStatic
    fun bind(target: ExposureTarget, recyclerView: RecyclerView, callback: Callback) {
        pages[target] = callback
    }

    @JvmStatic
    fun unbind(target: ExposureTarget) {
        pages.remove(target)?.cancelAdReports()
    }

    /** Checks the list with the checker whenever its scrolling stops, and once after it is laid out. */
    @JvmStatic
    fun bindExposure(pageKey: String, rootView: View, recyclerView: RecyclerView, reporter: IExposureReporter,
                     type: IExposureReporter.ReporterCheckerType?, checker: RecyclerViewChecker) {
        val checkType = type ?: IExposureReporter.ReporterCheckerType.DefaultChecker
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && view.adapter === reporter) {
                    checker.check(view, checkType)
                }
            }
        })
        rootView.post {
            if (recyclerView.adapter === reporter) {
                checker.check(recyclerView, checkType)
            }
        }
    }

    /** The width and height of a view's visible rectangle. */
    @JvmStatic
    fun getVisibleSize(visibleRect: Rect): Pair<Int, Int> = Pair(visibleRect.width(), visibleRect.height())
}
