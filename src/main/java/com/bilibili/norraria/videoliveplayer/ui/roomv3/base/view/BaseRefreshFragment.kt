/*
 * Wraps a subclass's content view in a SwipeRefreshLayout and controls its spinner so that a
 * refresh stays visible for at least 500 ms. startRefreshing or a user swipe records the start
 * time, and finishRefreshing schedules the hide for whatever is left of that minimum. Both spinner
 * changes are Runnables posted to the layout, and onDestroyView cancels them before it drops the
 * layout reference.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.lib.ui.R
import tv.danmaku.bili.widget.swiperefresh.SwipeRefreshLayout

/**
 * 内容外层包裹SwipeRefreshLayout的Fragment基类
 */
abstract class BaseRefreshFragment : LiveRoomFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Only onCreateView sets this and onDestroyView clears it, so it is null outside the view's
     * lifetime and every use goes through a safe call.
     */
    protected var refreshLayout: SwipeRefreshLayout? = null
        private set
    private var lastRefreshTime: Long = 0
    private val showLoadingTask: Runnable = Runnable {
        refreshLayout?.setRefreshing(true)
        lastRefreshTime = SystemClock.elapsedRealtime()
    }
    private val hideLoadingTask: Runnable = Runnable { refreshLayout?.setRefreshing(false) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return SwipeRefreshLayout(inflater.context).apply {
            refreshLayout = this
            setOnRefreshListener(this@BaseRefreshFragment)
            id = R.id.loading
            val contentView = createContentView(inflater, this, savedInstanceState)
            // The subclass may already have attached its view to the layout it was given. Adding a
            // view that has a parent throws, so it is inserted at index 0 only when it has none.
            if (contentView.parent == null) {
                this.addView(
                    contentView, 0
                )
            }
            setColorSchemeResources(R.color.theme_color_secondary)
        }
    }

    override fun onRefresh() {
        lastRefreshTime = SystemClock.elapsedRealtime()
    }

    override fun onDestroyView() {
        refreshLayout?.apply {
            removeCallbacks(showLoadingTask)
            removeCallbacks(hideLoadingTask)
        }
        refreshLayout = null
        super.onDestroyView()
    }

    /**
     * 刷新至少0.5秒防止闪烁
     */
    fun finishRefreshing() {
        refreshLayout?.apply {
            removeCallbacks(showLoadingTask)
            val currentTime = SystemClock.elapsedRealtime()
            // This is the time since the spinner was shown or the swipe began. A start 200 ms ago
            // posts the hide 300 ms later, while 500 ms or more, or a negative value, hides on the
            // next post.
            val delay = (currentTime - lastRefreshTime).toInt()
            if (delay < 0 || delay > 499) {
                post(hideLoadingTask)
            } else {
                postDelayed(hideLoadingTask, (500 - delay).toLong())
            }
        }
    }

    fun startRefreshing() {
        refreshLayout?.post(showLoadingTask)
    }

    /**
     * 暂停时取消SwipeRefreshLayout的刷新和动画
     */
    override fun onPause() {
        super.onPause()
        refreshLayout?.apply {
            setRefreshing(false)
            destroyDrawingCache()
            clearAnimation()
        }
    }

    abstract fun createContentView(
        inflater: LayoutInflater,
        layout: SwipeRefreshLayout,
        savedInstanceState: Bundle?
    ): View
}
