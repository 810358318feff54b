/*
 * Builds and shows the menus used in list screens. Two factories create an "add to watch later"
 * entry: a NormalMenuItem that can run an extra caller callback, and an IconTextMenuItem with a
 * left icon URL and a right icon. Both report the click through Reporter2 first and then add the
 * video only when avId is a non-blank string of digits. createReasonMenu wraps reason names in a
 * FloatMenuItem. The two show functions display a list of MenuItem2 either as a floating window
 * anchored to a view or as a bottom sheet dialog.
 */
package com.bilibili.app.comm.list.common.widget

import android.content.Context
import android.text.TextUtils
import android.view.View
import app.player.AppResources
import app.player.Reporter2
import app.player.WatchLaterRouter
import com.bilibili.app.comm.list.widget.menu.IconTextMenuItem
import com.bilibili.lib.ui.menu.BottomMenuDialog
import com.bilibili.lib.ui.menu.FloatMenuItem
import com.bilibili.lib.ui.menu.FloatMenuWindow
import com.bilibili.lib.ui.menu.MenuItem2
import com.bilibili.lib.ui.menu.NormalMenuItem

object ListMenus {
    /**
     * JvmOverloads creates Java overloads, so Java callers can leave out channelId and onClick.
     */
    @JvmStatic
    @JvmOverloads
    fun createWatchLaterItem(context: Context, fromPageName: String?, avId: String?, channelId: Long = 0, onClick: (() -> Unit)? = null)
            = com.bilibili.lib.ui.menu.NormalMenuItem(
            AppResources.drawable.ic_vector_action_sheets_watch_later,
            context.getString(AppResources.string.index_feed_add_to_watch_later),
            NormalMenuItem.OnItemClickListener {
                // The caller's callback runs before the click is reported and before the video is
                // added.
                onClick?.invoke()

                // A channelId of 0 or less is reported as null; for example 0 gives null and 42
                // gives "42".
                app.player.Reporter2.reportWatchLaterClick(
                    avId,
                    fromPageName,
                    if (channelId > 0) channelId.toString() else null
                )

                // Example: "12345" is added as 12345, while "av12", blank and null values are
                // reported but never added.
                if (!avId.isNullOrBlank() && TextUtils.isDigitsOnly(avId)) {
                    app.player.WatchLaterRouter.addToWatchLater(
                        context,
                        (avId?.toIntOrNull()) ?: 0
                    )
                }
            })

    /**
     * A null or blank title falls back to the string resource; unlike the item above, this variant
     * has no caller callback.
     */
    fun createWatchLaterMenu(context: Context, leftIconUrl: String?, title: String?, fromPageName: String?, avId: String?, channelId: Long, rightIcon: Int)
            = com.bilibili.app.comm.list.widget.menu.IconTextMenuItem(leftIconUrl, title?.takeIf { it.isNotBlank() } ?: context.getString(AppResources.string.list_more_item_watch_later), rightIcon).apply {
        clickHandler = {
            app.player.Reporter2.reportWatchLaterClick(
                avId,
                fromPageName,
                if (channelId > 0) channelId.toString() else null
            )

            if (!avId.isNullOrBlank() && TextUtils.isDigitsOnly(avId)) {
                app.player.WatchLaterRouter.addToWatchLater(context, (avId?.toIntOrNull())
                        ?: 0)
            }
        }
    }

    /**
     * Null or blank titles and subtitles become empty strings, so FloatMenuItem never receives
     * null for them.
     */
    @JvmStatic
    fun createReasonMenu(title: String?, subtitle: String?, reasonNames: List<String>, listener: FloatMenuItem.ItemClickListener): FloatMenuItem
            = FloatMenuItem(title?.takeIf { it.isNotBlank() } ?: "", subtitle?.takeIf { it.isNotBlank() } ?: "", reasonNames, listener)

    @JvmStatic
    fun showFloatMenu(context: Context, anchor: View, menus: List<MenuItem2>) {
        // The anchor is the view the floating menu is positioned against.
        FloatMenuWindow.show(context, anchor, menus)
    }
            
    /**
     * Builds a new bottom sheet dialog on every call and shows it right away.
     */
    @JvmStatic
    fun showMenuSheet(context: Context, menus: List<MenuItem2>) = BottomMenuDialog.Builder(context).addItems(menus).build().show()
}
