package com.bilibili.bangumi.ui.page.hotrecommend.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.EventReporter2
import app.player.FormatUtils
import com.bilibili.bangumi.data.common.PreferenceStore
import com.bilibili.bangumi.data.page.entrance.RecommendDetail
import com.bilibili.bangumi.data.page.entrance.RecommendDetailItem

/**
 * The recommend dialog that a home tab shows over its list: the recommendation list and its first
 * item, the tab it shows on (1 bangumi, 2 cinema), its layout and its reports. A user who closed
 * it with "don't show again" checked isn't shown it again that day.
 */
abstract class BaseRecommendDialog : DialogFragment() {
    @JvmField protected var detail: RecommendDetail? = null
    @JvmField protected var item: RecommendDetailItem? = null
    private var tabType: Int = 1

    protected abstract fun getLayoutId2(): Int

    fun getTabType(): Int = tabType

    fun setTabType(tabType: Int) {
        this.tabType = tabType
    }

    fun setDetail(detail: RecommendDetail?) {
        this.detail = detail
    }

    fun setItem(item: RecommendDetailItem?) {
        this.item = item
    }

    /** False on the day the user closed a recommend dialog with "don't show again" checked. */
    fun shouldShow(): Boolean {
        val closedAt = PreferenceStore.get("recommend_show_time", 0L)
        return closedAt <= 0L || !FormatUtils.isSameDay(closedAt, System.currentTimeMillis())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId2(), container, false)
    }

    protected fun reportShow(eventId: String) {
        EventReporter2.reportShow(false, eventId)
    }

    protected fun reportClick(eventId: String) {
        EventReporter2.reportClick(false, eventId)
    }

    /** A click with how it happened (the close reports: 0 closed, 1 closed for today, 2 cancelled). */
    protected fun reportClickWithType(eventId: String, type: Int) {
        EventReporter2.reportClick(false, eventId, mapOf("type" to type.toString()))
    }
}
