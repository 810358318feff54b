/*
 * Binds one watch-history entry into a row and opens its link when the row is tapped. The nested
 * factory picks a landscape or portrait layout and builds the holder. bindItem fills the cover,
 * title, optional name, formatted time, tag and live badge, then registers the holder as its own
 * click listener. The time text depends on the dateType that HistoryAdapter set while grouping,
 * and formatTimestamp caches the start of the current year in a field on first use.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.recommend

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.LiveRoomRoutes
import app.player.ResourceIds6
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHistoryItem
import com.bilibili.norraria.videoliveplayer.ui.live.LiveTimeUtils
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintTextView
import tv.danmaku.android.log.BLog
import java.util.Calendar
import java.util.Date

internal class HistoryItemViewHolder(
    private val isLandscape: Boolean,
    itemView: View
) : ItemViewHolder<NorraRiaHistoryItem>(itemView), View.OnClickListener {
    private var yearStartMillis: Long = 0

    override fun bindItem(item: NorraRiaHistoryItem) {
        ImageLoader.getInstance().loadImage(item.cover, itemView.findViewById<ScalableImageView>(ResourceIds6.Id.cover))
        itemView.findViewById<TintTextView>(ResourceIds6.Id.title).text = item.title
        // A null or empty name hides the view with GONE, so it takes no space. Otherwise the view
        // is made visible again, which a recycled view hidden by an earlier bind needs.
        if (TextUtils.isEmpty(item.name)) {
            itemView.findViewById<TintTextView>(ResourceIds6.Id.name).visibility = View.GONE
        } else {
            itemView.findViewById<TintTextView>(ResourceIds6.Id.name).visibility = View.VISIBLE
            itemView.findViewById<TintTextView>(ResourceIds6.Id.name).text = item.name
        }
        itemView.findViewById<TextView>(ResourceIds6.Id.play_time).text = formatPlayTime(item)
        itemView.findViewById<TintTextView>(ResourceIds6.Id.label).text = item.tagName
        // Only liveStatus 0 shows the not-live badge on a black background. Any other value shows
        // the online badge on a pink background.
        if (item.liveStatus == 0) {
            itemView.findViewById<TintTextView>(ResourceIds6.Id.status).setText(ResourceIds6.LiveStringIds.live_status_unplay)
            itemView.findViewById<TintTextView>(ResourceIds6.Id.status).setBackgroundResource(ResourceIds6.Drawable.shape_live_roundrect_black_alpha40)
        } else {
            itemView.findViewById<TintTextView>(ResourceIds6.Id.status).setText(ResourceIds6.LiveStringIds.live_status_online)
            itemView.findViewById<TintTextView>(ResourceIds6.Id.status).setBackgroundResource(ResourceIds6.Drawable.shape_roundrect_pink)
        }
        itemView.setOnClickListener(this)
    }

    private fun formatPlayTime(item: NorraRiaHistoryItem): String {
        val formatTime = StringBuilder()
        val viewAt = item.viewAt
        when (item.dateType) {
            // viewAt is in seconds and is multiplied by 1000 for Date. Group 0 shows only the
            // formatted time, group 1 puts the yesterday string and a space before it, and any
            // other value uses formatTimestamp.
            0 -> formatTime.append(LiveTimeUtils.formatTime(Date(viewAt * 1000)))
            1 -> formatTime.append(itemView.context.getString(ResourceIds6.LiveStringIds.live_history_yesterday)).append(" ")
                .append(LiveTimeUtils.formatTime(Date(viewAt * 1000)))
            else -> formatTime.append(formatTimestamp(viewAt * 1000))
        }
        return formatTime.toString()
    }

    // Timestamps from the current year are shown without the year
    private fun formatTimestamp(timestamp: Long): String {
        // Zero means the year start has not been computed yet. Clearing the Calendar and setting
        // only YEAR leaves every other field at its default, which gives midnight on the first day
        // of the current year in the default time zone. This value is kept for later binds of this
        // holder.
        if(yearStartMillis ==0L) {
            val calendar =Calendar.getInstance()
            calendar.timeInMillis =System.currentTimeMillis()
            val year=calendar.get(Calendar.YEAR)
            calendar.clear()
            calendar.set(Calendar.YEAR,year)
            yearStartMillis=calendar.timeInMillis
        }

        if(timestamp >=yearStartMillis) return LiveTimeUtils.formatMMddHHmm(timestamp)
        return LiveTimeUtils.formatyyyyMMddHHmm(timestamp)
    }

    override fun onClick(v: View) {
        val uriString = if(TextUtils.isEmpty(createFragment.uri)) {
            null
        } else {
            createFragment.uri
        }
        try {
            if(uriString !=null) {
                // A URI that already has extra_jump_from is left as it is. Otherwise the parameter
                // is appended with & when the URI already has a query and with ? when it does not,
                // so room/1 becomes room/1?extra_jump_from=28002.
                val finalUri=if(uriString.contains("extra_jump_from")) {
                    uriString
                } else if(uriString.contains("?")){
                    "$uriString&extra_jump_from=28002"
                }else {
                    "$uriString?extra_jump_from=28002"
                }
                LiveRoomRoutes.openUriInApp(v.context,finalUri)
            }
        }catch (e:Exception){
            BLog.e(HistoryItemViewHolder::class.java.simpleName,"history jump uri parsing error!")
        }
    }

    class HistoryItemViewHolderFactory(private val isLandscape: Boolean) : ItemDelegate<NorraRiaHistoryItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<NorraRiaHistoryItem> {
            val layout = if (isLandscape) ResourceIds6.Layout.bili_live_list_item_landscape_history_v3 else ResourceIds6.Layout.bili_live_list_item_history_v3
            return HistoryItemViewHolder(isLandscape, parent.inflate2(layout))
        }
    }
}
