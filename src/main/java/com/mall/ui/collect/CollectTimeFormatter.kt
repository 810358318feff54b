/*
 * Turns timestamps into the date and countdown text shown on collected items. The show and sell
 * formatters take an item time in seconds and a current time in milliseconds. They compare the two
 * calendar dates through FormatUtils.formatDotDate and fall back to daysBetween for the day count.
 */
package com.mall.ui.collect

import app.player.FormatUtils
import app.player.R
import app.player.UiUtils
import com.mall.base.context.MallContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object CollectTimeFormatter {
    /**
     * 计算两个日期之间相差的天数
     */
    fun daysBetween(smdate: Long, bdate: Long): Long {
        // A start after the end yields 0, never a negative count.
        if (smdate > bdate) {
            return 0
        }
        val sdf = SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE)
        val cal = Calendar.getInstance()
        // Passing each time through its dot date drops the time of day, so 23:00 on one day and
        // 01:00 on the next count as 1 day; this relies on formatDotDate producing the yyyy.MM.dd
        // pattern parsed here.
        cal.time = sdf.parse(FormatUtils.formatDotDate(smdate))
        val time1 = cal.timeInMillis
        cal.time = sdf.parse(FormatUtils.formatDotDate(bdate))
        val time2 = cal.timeInMillis
        val between_days = (time2 - time1) / (1000 * 3600 * 24)
        return java.lang.Long.parseLong(between_days.toString())
    }

    fun formatDateRange(startTime: Long, endTime: Long): String {
        // A zero at either end is treated as unset and yields an empty string.
        if (startTime == 0L || endTime == 0L) return ""
        return when {
            FormatUtils.formatDotDate(startTime) == FormatUtils.formatDotDate(endTime) -> {
                //同一天的展示法
                FormatUtils.formatDotDate(startTime)
            }
            FormatUtils.isSameYear(startTime, endTime) -> {
                //同一年的展示法
                FormatUtils.formatDotDate(startTime) + " - " + FormatUtils.formatMonthDay(endTime)
            }
            else -> {
                // normal
                FormatUtils.formatDotDate(startTime) + " - " + FormatUtils.formatDotDate(endTime)
            }
        }
    }

    fun formatTimeToShow(time: Long, now: Long): String {
        val showTime = time * 1000 //秒转化为毫秒
        val showDate = FormatUtils.formatDotDate(showTime)
        val nowDate = FormatUtils.formatDotDate(now)
        // The same-date check comes first, so a time later today still shows the today text rather
        // than the empty result.
        return when {
            //若出展时间为当天 则展示当天的文案
            nowDate == showDate -> {
                UiUtils.getString(R.string.mall_collect_time_to_show_today)
            }
            //若现在不晚于出展时间 则不展示
            now <= showTime -> {
                ""
            }
            //否则展示出展时间同现在的时间相差的天数
            else -> {
                "${daysBetween(showTime, now)}${UiUtils.getString(R.string.mall_collect_time_to_show)}"
            }
        }

    }

    fun formatTimeToSell(time: Long, now: Long): String {
        val sellTime = time * 1000 //秒转化为毫秒
        val sellDate = FormatUtils.formatDotDate(sellTime)
        val nowDate = FormatUtils.formatDotDate(now)
        // Only the calendar dates are compared, so any sell time on the current date takes the
        // today branch.
        return if (nowDate == sellDate) {
            //若抢购时间为当天 则展示开售时刻
            MallContext.getInstance().getApplication().getString(R.string.mall_collect_time_to_sell_today, FormatUtils.formatTime(now))

        } else {
            //否则展示相差的天数
            MallContext.getInstance().getApplication().getString(R.string.mall_collect_time_to_sell, "${daysBetween(sellTime, now)}")
        }
    }
}
