package com.bilibili.opd.app.bizcommon.context

import android.graphics.Rect
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import app.player.RecyclerViewChecker
import app.player.RecyclerViewExposureChecker
import app.player.ViewChecker
import app.player.ViewExposureChecker
import app.player.ViewPagerExposureChecker
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Exposure reporting: a list bound here is checked when it settles after a scroll (and once when
 * bound), so that its reporter reports the items that show; a single view registered under a page
 * key is checked once laid out, when its page's list settles and when checkExposure asks; a page
 * bound here has its pending ad reports cancelled when it unbinds.
 */
object ExposureHelper {
    interface Callback {
        fun cancelAdReports()
    }

    /** The index a registered view reports under, read at each check (a pager's current page). */
    interface PositionProvider {
        fun currentPosition(): Int
    }

    private class Entry(rootView: View, view: View, val reporter: IExposureReporter?, val extraChecker: ViewChecker?,
                        val customChecker: ViewChecker?, val position: () -> Int) {
        val rootView = WeakReference(rootView)
        val view = WeakReference(view)
    }

    private val pages = WeakHashMap<ExposureTarget, Callback>()
    private val entries = HashMap<String, MutableList<Entry>>()

    /** Binds a page: its list's items and the views registered in it are checked whenever the list settles. */
    @JvmStatic
    fun bind(target: ExposureTarget, recyclerView: RecyclerView, callback: Callback) {
        pages[target] = callback
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                if (view.adapter is IExposureReporter) RecyclerViewExposureChecker.check(view)
                entries.values.flatten().filter {
                    it.view.get()?.let { v -> v.isAttachedToWindow && contains(view, v) } == true
                }.forEach { check(it) }
            }
        })
    }

    @JvmStatic
    fun unbind(target: ExposureTarget) {
        pages.remove(target)?.cancelAdReports()
    }

    /** Checks the list with the checker whenever its scrolling stops, and once after it is laid out. */
    @JvmStatic
    @JvmOverloads
    fun bindExposure(pageKey: String, rootView: View, recyclerView: RecyclerView, reporter: IExposureReporter,
                     type: IExposureReporter.ReporterCheckerType? = null, checker: RecyclerViewChecker = RecyclerViewExposureChecker) {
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

    /** Checks a pager's current page whenever one is selected, and once after it is laid out. */
    @JvmStatic
    fun bindExposure(pageKey: String, rootView: View, viewPager: ViewPager, reporter: IExposureReporter?) {
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (viewPager.adapter === reporter) ViewPagerExposureChecker.checkCurrent(viewPager)
            }
        })
        rootView.post {
            if (reporter != null && viewPager.adapter === reporter) ViewPagerExposureChecker.checkCurrent(viewPager)
        }
    }

    /**
     * Registers one view of a page under its index: it is checked by the default checker, and by
     * the extra and custom checkers where given (each with its checker type).
     */
    @JvmStatic
    fun registerExposure(pageKey: String, rootView: View, view: View, reporter: IExposureReporter?,
                         extraChecker: ViewChecker?, customChecker: ViewChecker?, index: Int) {
        register(pageKey, Entry(rootView, view, reporter, extraChecker, customChecker) { index })
    }

    /** Registers a pager's view: it reports the page that the provider gives at each check. */
    @JvmStatic
    fun registerPagerExposure(pageKey: String, rootView: View, view: View, reporter: IExposureReporter?,
                              extraChecker: ViewChecker?, customChecker: ViewChecker?, provider: PositionProvider) {
        register(pageKey, Entry(rootView, view, reporter, extraChecker, customChecker) { provider.currentPosition() })
    }

    @JvmStatic
    fun unregisterExposure(pageKey: String, view: View) {
        entries[pageKey]?.removeAll { it.view.get() == null || it.view.get() === view }
    }

    /** Checks the views registered under the page key inside the given root view now. */
    @JvmStatic
    fun checkExposure(pageKey: String, rootView: View) {
        entries[pageKey]?.filter { it.rootView.get() === rootView }?.forEach { check(it) }
    }

    /** Checks one page of a pager now, under the given index. */
    @JvmStatic
    fun checkPageExposure(pageKey: String, view: View, extraChecker: ViewChecker?, customChecker: ViewChecker?,
                          reporter: IExposureReporter?, index: Int) {
        check(Entry(view, view, reporter, extraChecker, customChecker) { index })
    }

    private fun contains(root: View, view: View): Boolean {
        var current: View? = view
        while (current != null) {
            if (current === root) return true
            current = current.parent as? View
        }
        return false
    }

    private fun register(pageKey: String, entry: Entry) {
        val view = entry.view.get() ?: return
        unregisterExposure(pageKey, view)
        entries.getOrPut(pageKey) { ArrayList() }.add(entry)
        view.post { check(entry) }
    }

    private fun check(entry: Entry) {
        val view = entry.view.get() ?: return
        val position = entry.position()
        ViewExposureChecker.check(view, entry.reporter, position, IExposureReporter.ReporterCheckerType.DefaultChecker)
        entry.extraChecker?.check(view, entry.reporter, position, IExposureReporter.ReporterCheckerType.ExtraChecker)
        entry.customChecker?.check(view, entry.reporter, position, IExposureReporter.ReporterCheckerType.CustomChecker)
    }
}
