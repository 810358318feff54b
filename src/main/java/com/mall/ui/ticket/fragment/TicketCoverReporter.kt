/*
 * Reports whether the ticket cover screen got a QR code for every ticket, and sends each report to
 * both the router's sentinel monitor and the APM client. reportTicketCoverShow checks the screen
 * bean and builds a flat string map with buildReportParams. When any code is missing, it also asks
 * the presenter to schedule another attempt for that screen. isDayNotBefore is a separate date
 * comparison at day precision.
 */
package com.mall.ui.ticket.fragment

import android.text.TextUtils

import app.player.FormatUtils

import com.alibaba.fastjson.JSON
import com.bilibili.opd.app.bizcommon.biliapm.BiliApmClient
import com.mall.base.context.MallContext
import com.mall.domain.ticket.TicketScreenBean
import com.mall.ui.ticket.IMallTicketDetailPresenter

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 凭证页面上报
 */
class TicketCoverReporter(private var mPresenter: IMallTicketDetailPresenter) {

    /**
     * These are the keys of the map sent as sentinel extras and as the JSON extra of the APM
     * event.
     */
    companion object {
        private const val KEY_SHOW_SUCCESS = "show_success"
        private const val KEY_PROJECT_ID = "project_id"
        private const val KEY_PROJECT_NAME = "project_name"
        private const val KEY_SCREEN_ID = "screen_id"
        private const val KEY_SCREEN_NAME = "screen_name"
        private const val KEY_TIME = "time"
        private const val KEY_TICKET_ID = "ticket_id"
        private const val KEY_ORDER_ID = "order_id"
        private const val KEY_REQUEST_COUNT = "request_count"
    }

    /**
     * 判断day2是否大于或者等于day1
     *
     *  10.01     10.03    return true
     *  10.03     10.02    return false
     *  10.03     10.03    return true
     * @param day1
     * @param day2
     * @return day2 - day1 >= 0
     */
    fun isDayNotBefore(day1: Long, day2: Long): Boolean {
        //精确到天
        val sdf = SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE)
        val cal = Calendar.getInstance()
        // Each timestamp becomes a dotted date string that is parsed back with the yyyy.MM.dd
        // pattern, so times within one day compare equal: 10.03 at 09:00 against 10.03 at 23:00
        // gives 0, which returns true.
        cal.time = sdf.parse(FormatUtils.formatDotDate(day1))
        val diffDay1 = cal.timeInMillis
        cal.time = sdf.parse(FormatUtils.formatDotDate(day2))
        val diffDay2 = cal.timeInMillis
        return diffDay2 - diffDay1 >= 0
    }

    fun reportTicketCoverShow(ticketScreenBean: TicketScreenBean) {
        // Without tickets or a screen bean, nothing is reported and no retry is scheduled.
        if (ticketScreenBean.ticketBeans == null
            || ticketScreenBean.ticketBeans.size <= 0
        ) return
        if (ticketScreenBean.screenBean == null) return
        //查看所有的码是否都处于正常的，false表示很异常
        var isNormal = true
        // A single ticket with an empty or null qrCode marks the whole screen as abnormal.
        for (bean in ticketScreenBean.ticketBeans) {
            if (TextUtils.isEmpty(bean.qrCode)) {
                isNormal = false
            }
        }
        val builder = BiliApmClient.ApmEventBuilder()
        builder.setEvent("ticketCoverShow").setModule("hyg")
        // The two branches differ only in the success flag, the APM status (200 or -1) and the
        // retry request.
        if (isNormal) {
                val reportParams = buildReportParams(true, ticketScreenBean, mPresenter.retryCount)
                MallContext.getInstance().createRouter().sentinel.createEvent(
                    "ticket",
                    "ticketCoverShow"
                )
                    .monitorBySucRate(true)
                    .putExtras(reportParams)
                    .report()
                builder.setExtra(JSON.toJSONString(reportParams)).setStatus(200)

        } else {
                val reportParams = buildReportParams(false, ticketScreenBean, mPresenter.retryCount)
                MallContext.getInstance().createRouter().sentinel.createEvent(
                    "ticket",
                    "ticketCoverShow"
                )
                    .monitorBySucRate(false)
                    .putExtras(reportParams)
                    .report()
                val screenId = ticketScreenBean.screenBean.screenId
                mPresenter.scheduleRetry(screenId)
                builder.setExtra(JSON.toJSONString(reportParams)).setStatus(-1)
                 }
        // The APM event is tracked in both cases, after its extra and status are set.
        BiliApmClient.getInstance().track(builder)
    }

    fun buildReportParams(
        isNormal: Boolean,
        ticketScreenBean: TicketScreenBean,
        mRetryCount: Int
    ): Map<String, String>? {
        val params: MutableMap<String, String> =
            HashMap()
        val bean = ticketScreenBean.screenBean
        params[KEY_SHOW_SUCCESS] = java.lang.Boolean.toString(isNormal)
        params[KEY_PROJECT_ID] = java.lang.Long.toString(bean.id)
        params[KEY_PROJECT_NAME] = bean.name
        params[KEY_SCREEN_ID] = java.lang.Long.toString(bean.screenId)
        params[KEY_SCREEN_NAME] = bean.screenName
        // This is the moment of reporting, not any ticket's time.
        params[KEY_TIME] = java.lang.Long.toString(System.currentTimeMillis())
        params[KEY_TICKET_ID] = ticketScreenBean.trackTicketIds()
        params[KEY_ORDER_ID] = ticketScreenBean.trackTicketOrderIds()
        // Attempts are counted from 1, so a retry count of 0 reports "1" and a retry count of 2
        // reports "3".
        params[KEY_REQUEST_COUNT] = java.lang.Integer.toString(mRetryCount + 1)
        return params
    }

}
