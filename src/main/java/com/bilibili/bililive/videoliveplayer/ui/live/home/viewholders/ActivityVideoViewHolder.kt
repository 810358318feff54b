/*
 * Shows one activity video card with its view, danmaku and duration stats, title and cover. The
 * card opens the video when tapped. The factory inflates the layout and hands the view to the
 * holder; each bind fills the views from the item and installs a fresh click listener. A flag kept
 * on the data item makes the exposure report go out only on the item's first bind.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders

import android.view.View
import android.view.ViewGroup
import app.player.LiveRoomRoutes
import app.player.ResourceIds6
import app.player.TimeFormat
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintTextView
import java.util.Locale

class ActivityVideoViewHolder(itemView: View) : ItemViewHolder<NorraRiaHomePage.ActivityVideo>(itemView) {

    /**
     * The adapter calls this delegate to create a holder whose view is the inflated activity video
     * layout.
     */
    class ActivityVideoViewHolderFactory : ItemDelegate<NorraRiaHomePage.ActivityVideo>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<NorraRiaHomePage.ActivityVideo> {
            return ActivityVideoViewHolder(parent.inflate2(ResourceIds6.layout.bili_live_activities_video_layout))
        }
    }

    override fun bindItem(item: NorraRiaHomePage.ActivityVideo) {
        bindActivityVideo(item)
    }

    fun bindActivityVideo(item: NorraRiaHomePage.ActivityVideo) {
        // A non-positive view count shows "-", while the danmaku count below falls through
        // formatCount to "0".
        itemView.findViewById<TintTextView>(ResourceIds6.id.view_count).text =
                if (item.viewCount <= 0) "-" else formatCount(item.viewCount)
        itemView.findViewById<TintTextView>(ResourceIds6.id.danmu).text = formatCount(item.danmuku)
        // formatMillis takes milliseconds, so the duration is scaled by 1000; 90 becomes 90000.
        itemView.findViewById<TintTextView>(ResourceIds6.id.duration).text = TimeFormat.formatMillis(item.duration * 1000L)
        itemView.findViewById<TintTextView>(ResourceIds6.id.video_title).text = item.title
        ImageLoader.getInstance()
                .loadImage(item.cover, itemView.findViewById<ScalableImageView>(ResourceIds6.id.video_cover))
        // The listener is replaced on every bind, so a recycled holder always opens and reports
        // the item it currently shows.
        itemView.setOnClickListener {
            LiveRoomRoutes.openVideo(itemView.context, item.avId)
            reportActivity(item, true, null)
        }

        // The flag lives on the item rather than the holder, so scrolling the card back into view
        // does not report it again.
        if (!item.hasReport) {
            item.hasReport = true
            reportActivity(item, false, null)
        }
    }

    // Shortens large counts into 亿 / 万 units
    private fun formatCount(count: Long): String {
        // Exact multiples drop the decimal: 150000 gives "15万" and 123456 gives "12.3万".
        return when {
            // 250000000 is not a multiple of 100000000, so it is shown as "2.5亿".
            count >= 100000000L -> String.format(Locale.CHINA,
                    if (count % 100000000L == 0L) "%.0f亿" else "%.1f亿", count.toFloat() / 100000000)
            count >= 10000L -> String.format(Locale.CHINA,
                    if (count % 10000L == 0L) "%.0f万" else "%.1f万", count.toFloat() / 10000)
            // Zero and negative counts fall to the else branch and return "0".
            count > 0L -> count.toString()
            else -> "0"
        }
    }
}
