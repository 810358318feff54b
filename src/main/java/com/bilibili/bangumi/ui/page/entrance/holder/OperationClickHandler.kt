/*
 * Drives the change action on an operation module. A click sets the loading flag, asks the
 * navigator to act for the holder's index, and sends two click events. When the navigator calls
 * back, the flag is cleared and onPageChanged runs, but no sooner than 400 ms after the click.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.databinding.ObservableBoolean
import app.player.InfoEyesReporter
import app.player.PgcClickEvent
import com.bilibili.bangumi.ui.page.entrance.EntranceView
import com.bilibili.bangumi.ui.page.entrance.PageNameResolver
import java.util.concurrent.TimeUnit
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class OperationClickHandler(
    private val mNavigator: EntranceView,
    private val mIndex: () -> Int) {
    val loading = ObservableBoolean(false)
    var title: String = ""
    var style: String = ""
    var moduleId: String = ""
    var position = -1
    var from: String? = ""
    var trackId: String? = ""

    fun onClick() {
        // Ignores repeated clicks while an earlier one is still loading.
        if (loading.get()) return
        loading.set(true)
        val start = System.currentTimeMillis()
        mNavigator.showError(mIndex()) {
            // 如果未达到最短转圈时长，则延时取消加载状态
            delay5(start)
        }

        val pageName = PageNameResolver.resolvePageName(position, from ?: "", trackId ?: "")

        InfoEyesReporter.send(
            PgcClickEvent(pageName, "click_operation_change", title = title, moduleType = style)
        )

        OperationChangeReporter.reportChangeClick(trackId, style, moduleId)
    }

    private fun delay5(start: Long) {
        val end = System.currentTimeMillis()
        // Example: a callback 150 ms after the click waits another 250 ms on the io scheduler,
        // then finishes on the main thread; at 400 ms or later it finishes at once on the calling
        // thread.
        if (end - start >= 400) {
            loading.set(false)
            mNavigator.onPageChanged(mIndex())
        } else {
            Single.just(false)
                .delay(400 - (end - start), TimeUnit.MILLISECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { integer: Boolean ->
                    loading.set(false)
                    mNavigator.onPageChanged(mIndex())
                }
        }
    }
}
