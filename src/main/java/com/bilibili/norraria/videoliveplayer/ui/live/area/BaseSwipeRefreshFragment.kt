/*
 * Drives a pull-to-refresh spinner for fragment subclasses and keeps it on screen for at least 500
 * ms once shown. findRefreshLayout must run on the fragment's root view before startRefreshing or
 * stopRefreshing do anything, since both act only through refreshLayout. startRefreshing posts a
 * task that shows the spinner and stamps the time, and stopRefreshing cancels any pending show and
 * posts a hide that is delayed until the 500 ms have passed. onRefresh, called when the user
 * pulls, stamps the same time.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.area

import android.os.SystemClock
import android.support.v4.widget.SwipeRefreshLayout
import android.view.ViewGroup
import app.player.R
import com.bilibili.lib.ui.BaseFragment

abstract class BaseSwipeRefreshFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null until findRefreshLayout finds the view, and while it is null every refresh method does
     * nothing.
     */
    protected var refreshLayout: SwipeRefreshLayout? = null
        private set
    /**
     * Elapsed-realtime stamp of when the spinner last appeared, which stopRefreshing uses to work
     * out the delay.
     */
    private var lastRefreshTime: Long = 0L
    private var cache: HashMap<*, *>? = null
    private val showRefreshTask = object : Runnable {
        override fun run() {
            refreshLayout?.isRefreshing = true
            lastRefreshTime = SystemClock.elapsedRealtime()
        }
    }
    private val hideRefreshTask = object : Runnable {
        override fun run() {
            refreshLayout?.isRefreshing = false
        }
    }

    /**
     * Finds the layout by swipe_layout, then changes its id to loading, so a later swipe_layout
     * lookup on the same tree no longer returns this view.
     */
    fun findRefreshLayout(view: ViewGroup?): SwipeRefreshLayout? {
        refreshLayout = view?.findViewById(R.id.swipe_layout)
        refreshLayout?.setOnRefreshListener(this)
        refreshLayout?.id = R.id.loading
        refreshLayout?.setColorSchemeResources(R.color.theme_color_secondary)
        return refreshLayout
    }

    override fun onRefresh() {
        lastRefreshTime = SystemClock.elapsedRealtime()
    }

    fun stopRefreshing() {
        if (refreshLayout != null) {
            // Dropping a show that has not run yet means a quick start-then-stop cannot leave the
            // spinner on.
            refreshLayout?.removeCallbacks(showRefreshTask)
            // Example: shown at 1000 ms and stopped at 1200 ms gives passed 200, so the hide runs
            // 300 ms later. A negative value or one of 500 or more hides on the next post.
            val passed = (SystemClock.elapsedRealtime() - lastRefreshTime).toInt()
            if (passed < 0 || passed > 499) {
                refreshLayout?.post(hideRefreshTask)
            } else {
                refreshLayout?.postDelayed(hideRefreshTask, (500 - passed).toLong())
            }
        }
    }

    fun startRefreshing() {
        // Cancels a delayed hide so it cannot turn off the spinner this call is about to show.
        refreshLayout?.removeCallbacks(hideRefreshTask)
        refreshLayout?.post(showRefreshTask)
    }

    override fun onPause() {
        super.onPause()
        val layout = refreshLayout
        if (layout != null) {
            // Turns the spinner off at once, without the minimum-time delay that stopRefreshing
            // applies.
            layout.isRefreshing = false
            layout.destroyDrawingCache()
            layout.clearAnimation()
        }
    }

    open fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
