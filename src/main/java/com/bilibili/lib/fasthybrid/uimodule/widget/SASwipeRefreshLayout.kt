package com.bilibili.lib.fasthybrid.uimodule.widget

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.MotionEvent
import com.bilibili.lib.fasthybrid.report.SmallAppReporter

class SASwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // While isRefreshing is true, refreshing is turned off and ACTION_UP reaches the
        // superclass as ACTION_CANCEL.
        return if (isRefreshing && ev.action == MotionEvent.ACTION_UP) {
            // 将抬起事件替换为取消事件
            setRefreshing(false)
            ev.action = MotionEvent.ACTION_CANCEL
            super.dispatchTouchEvent(ev)
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

    /**
     * Every throwable from super.canChildScrollUp() is caught, so a failure never escapes this call.
     */
    override fun canChildScrollUp(): Boolean {
        return try {
            super.canChildScrollUp()
        } catch (e: Throwable) {
            // 上报异常并按可滚动处理
            SmallAppReporter.reportException(e)
            true
        }
    }
}
