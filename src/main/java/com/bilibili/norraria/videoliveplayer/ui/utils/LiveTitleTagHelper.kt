/*
 * Fills a FlowLayout with colored tag labels, one inflated TextView per tag whose name appears in
 * a fixed color table. The table maps localized tag names to a text color and a background color
 * string. It is filled once, on the first showTags call, from that context's strings. Each shown
 * label gets a rounded GradientDrawable background in its background color.
 */
package com.bilibili.norraria.videoliveplayer.ui.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.support.v4.util.ArrayMap
import app.player.ResourceIds6.Id
import app.player.ResourceIds6.Layout2
import app.player.ResourceIds6.LiveStringIds
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitleTag
import app.player.ScreenUtils
import tv.danmaku.bili.widget.FlowLayout

object LiveTitleTagHelper {
    // Tag name -> (text color, background color)
    private val tagColors = ArrayMap<String, Pair<String, String>>()

    fun showTags(context: Context, layout: FlowLayout, list: List<NorraRiaTitleTag>?) {

        // A null or empty list only hides the layout. Any labels from an earlier call stay as
        // children, because removeAllViews runs only on the non-empty path.
        if (list == null || list.isEmpty()) {
            layout.visibility = View.GONE
            return
        }

        // Keys are resource strings, and the table is filled only while empty, so it holds the
        // names of whatever locale was active at the first call.
        initTagColors(context)
        layout.visibility = View.VISIBLE
        // Clearing first keeps repeated calls from stacking labels.
        layout.removeAllViews()
        for (tag in list) {
            // A tag whose name is not in the table is skipped, so a non-empty list can still leave
            // the layout visible but with no labels.
            if (tagColors.containsKey(tag.mName)) {
                val parentView = LayoutInflater.from(context)
                    .inflate(Layout2.bili_live_center_title_tag_item, null, false)
                val item = parentView.findViewById(Id.tag) as TextView
                item.setText(tag.mName)

                val shape = GradientDrawable()
                // Each background uses alpha 0x26, about 15% opacity, over the same RGB as its
                // opaque text color, for example #26F44F6E behind #FFF44F6E.
                shape.setColor(Color.parseColor(tagColors[tag.mName]?.second))
                shape.cornerRadius = ScreenUtils.dpToPx(context, 3f).toFloat()
                item.setTextColor(Color.parseColor(tagColors[tag.mName]?.first))
                // setBackground exists only from API 16, so older devices fall back to
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    item.background = shape
                } else {
                    item.setBackgroundDrawable(shape)
                }
                layout.spacing = ScreenUtils.dpToPx(context, 4f)
                layout.addView(item)
            }
        }
    }

    private fun initTagColors(context: Context) {
        // Filling only while the map is empty makes this a one-time setup that later calls cannot
        // change.
        if (tagColors.isEmpty()) {
            tagColors[context.getString(LiveStringIds.live_center_title_tag_hot)] =
                Pair("#FFF44F6E", "#26F44F6E")
            tagColors[context.getString(LiveStringIds.live_center_title_tag_activity)] =
                Pair("#FF26ADF7", "#2626ADF7")
            tagColors[context.getString(LiveStringIds.live_center_title_tag_world)] =
                Pair("#FFFE8D5B", "#26FE8D5B")
            tagColors[context.getString(LiveStringIds.live_center_title_tag_upgradle)] =
                Pair("#FF16CEBE", "#2616CEBE")
            tagColors[context.getString(LiveStringIds.live_center_title_tag_achievement)] =
                Pair("#FFD65AE5", "#26D65AE5")
            tagColors[context.getString(LiveStringIds.live_center_title_tag_max)] =
                Pair("#FF09BA50", "#2609BA50")
            tagColors[context.getString(LiveStringIds.live_center_title_tag_lihui)] =
                Pair("#FF8652E9", "#268652E9")
        }
    }
}
