/*
 * Static helpers for the live player UI: screen-mode checks, dp conversion, colour and drawable
 * lookups, and event reporting. reportCommonEvent builds a click-event task from an event id and
 * optional params and hands it to EventReporter. It then logs the URL-decoded params, depending on
 * LiveLog's force flag or enabled levels. reportEvent uses a different builder and sends the task
 * itself, with the extra string attached.
 */
package com.bilibili.norraria.videoliveplayer.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.util.Log
import app.player.ErrorReporter2
import app.player.LiveLog
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.LiveReportTask
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import app.player.ScreenUtils
import java.util.Arrays
import tv.danmaku.android.log.BLog

/** The live pages' screen modes, sizes, colours and event reports. */
object LiveEventReporter {

@JvmStatic
fun isVerticalThumb(mode: PlayerScreenMode?) = mode == PlayerScreenMode.VERTICAL_THUMB

@JvmStatic
fun isLandscape(mode: PlayerScreenMode?) = mode == PlayerScreenMode.LANDSCAPE

@JvmStatic
fun dipToPx(context: Context, dp: Float) = ScreenUtils.dpToPx(context, dp)

/**
 * Runs the callback only when both values are non-null, passing them as non-null types; otherwise
 * it does nothing.
 */
fun <T1 : Any, T2 : Any> ifBothNotNull(v1: T1?, v2: T2?, bothNotNull: (T1, T2) -> Unit) {
    if (v1 != null && v2 != null) {
        bothNotNull(v1, v2)
    }
}

fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

/**
 * Empty input returns defaultColor unparsed; an unparsable string is reported and also falls back
 * to defaultColor.
 */
fun parseColor(color: String, @ColorInt defaultColor: Int): Int {
    var colorInt = defaultColor
    if (!TextUtils.isEmpty(color)) {
        try {
            // A missing leading '#' is added, so "ff0000" is parsed as "#ff0000".
            colorInt = Color.parseColor(if (color.indexOf("#") != 0) "#$color" else color)
        } catch (e: Exception) {
            ErrorReporter2.report(e)
        }

    }
    return colorInt
}

fun getDrawable(context: Context, @DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(context, id)


/**
 * report common events
 */
@JvmStatic
@JvmOverloads
fun reportCommonEvent(eventId: String, map: ReporterMap? = null, allowPvReport: Boolean = true) {
    val builder = LiveClickEventTask.Builder()
            .setEventId(eventId)
    if (map != null) {
        builder.setParams(map, allowPvReport)
    }
    val task = builder.build()
    EventReporter.report(task)
    val logger = LiveLog
    // Forced logging wins and writes at debug level; otherwise params go out at info level only
    // when both INFO and DEBUG are enabled. If decoding throws, the message logged is empty.
    when {
        logger.isForceLog() -> {
            var content: String? = ""
            try {
                content = Uri.decode(Arrays.toString(task.getParams())).toString()
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
            }

            BLog.d("CommonEvent", content ?: "")
        }
        logger.isLevelEnabled(Log.INFO) && logger.isLevelEnabled(Log.DEBUG) -> {
            var content: String? = ""
            try {
                content = Uri.decode(Arrays.toString(task.getParams())).toString()
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
            }

            BLog.i("CommonEvent", content ?: "")
        }
        else -> Unit
    }
}

/**
 * Sends through the builder's own send() rather than EventReporter; extra is stored with
 * setExtra3.
 */
fun reportEvent(extra: String, eventId: String, map: ReporterMap? = null, allowPvReport: Boolean = true) {
    val reportBuilder = LiveReportTask.ReportBuilder()
            .setEventId(eventId)
    when (map) {
        null -> Unit
        else -> {
            reportBuilder.setParams(map)
        }
    }
    reportBuilder.setExtra3(extra).send()
}
}
