/*
 * Builds popup menu items for feed cards. One is a watch-later entry whose click reports the event
 * and adds the video to the watch-later list. The other is a feedback menu item built from the
 * given texts and reason names. Null or blank texts fall back to a localized default label or an
 * empty string.
 */
package com.bilibili.pegasus.widgets

import android.content.Context
import android.text.TextUtils
import android.view.View
import app.player.AppResources4
import app.player.Reporter2
import app.player.WatchLaterRouter
import com.bilibili.lib.ui.menu.FloatMenuItem
import com.bilibili.lib.ui.menu.NormalMenuItem

object FeedMenuHelper {

    fun buildWatchLaterItem(
        context: Context,
        text: String?,
        reportFrom: String?,
        aid: String?,
        duration: Long
    ): NormalMenuItem {
        return NormalMenuItem(
            if (text.isNullOrBlank()) context.getString(AppResources4.string.index_feed_add_to_watch_later) else text,
            FeedMenuClickListener(aid, reportFrom, duration, context)
        )
    }

    fun buildFeedbackMenu(
        entrance: String?,
        history: String?,
        feedbackNames: List<String>,
        listener: FloatMenuItem.ItemClickListener
    ): FloatMenuItem {
        return FloatMenuItem(
            if (entrance.isNullOrBlank()) "" else entrance,
            if (history.isNullOrBlank()) "" else history,
            feedbackNames,
            listener
        )
    }

    private class FeedMenuClickListener(
        private val aid: String?,
        private val reportFrom: String?,
        private val duration: Long,
        private val context: Context
    ) : NormalMenuItem.OnItemClickListener {

        override fun onItemClick(v: View) {
            Reporter2.reportWatchLaterClick(
                aid,
                reportFrom,
                if (duration > 0) duration.toString() else null
            )
            val avid = aid
            // The report above is sent for any aid, but the add happens only for a non-blank,
            // all-digit aid. A digit string too large for Int, such as "99999999999", makes
            // toIntOrNull return null, so 0 is sent.
            if (!avid.isNullOrBlank() && TextUtils.isDigitsOnly(avid)) {
                WatchLaterRouter.addToWatchLater(context, avid.toIntOrNull() ?: 0)
            }
        }
    }
}
