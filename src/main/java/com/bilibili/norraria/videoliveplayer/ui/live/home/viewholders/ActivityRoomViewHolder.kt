/*
 * Binds one live-room entry of an activity module: anchor name, title, cover image and, for live
 * rooms, the online count. Rooms that are not live show a closed label in place of the count and
 * its icon. Tapping the entry opens the room with a freshly generated track id, and the same id is
 * passed to the click report. The show report is sent once per room object through its hasReport
 * flag.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.home.viewholders

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.player.NumberFormatter
import app.player.ResourceIds6.Id
import app.player.ResourceIds6.Layout
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeFragment
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.reportActivity
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintTextView
import java.util.UUID

class ActivityRoomViewHolder(itemView: View) : ItemViewHolder<NorraRiaHomePage.ActivityRoom>(itemView) {

    override fun bindItem(item: NorraRiaHomePage.ActivityRoom) {
        itemView.findViewById<TintTextView>(Id.name).text = item.getAnchorName()
        // Only a live value of exactly 1 counts as live; any other value shows the closed label.
        if (item.getLive() == 1) {
            itemView.findViewById<TintTextView>(Id.close_label).visibility = View.GONE
            itemView.findViewById<TintTextView>(Id.online_num).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(Id.ic_online).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TintTextView>(Id.close_label).visibility = View.VISIBLE
            itemView.findViewById<TintTextView>(Id.online_num).visibility = View.GONE
            itemView.findViewById<ImageView>(Id.ic_online).visibility = View.GONE
        }
        // The formatted text is set even when the count ends up hidden.
        itemView.findViewById<TintTextView>(Id.online_num).text = NumberFormatter.formatWan(item.getOnlineNumber())
        // This runs after the live check, so it keeps the count hidden for rooms that are not
        // live.
        itemView.findViewById<TintTextView>(Id.online_num).visibility = if (item.getLive() != 1 || item.shouldHideOnlineNumber()) View.GONE else View.VISIBLE
        itemView.findViewById<TintTextView>(Id.live_title).text = item.getTitle()
        ImageLoader.getInstance().loadImage(item.getCover(), itemView.findViewById<View>(Id.live_cover) as ScalableImageView)
        itemView.setOnClickListener {
            // A new id is generated for every tap, so two taps on the same room report different
            // ids.
            val trackId = UUID.randomUUID().toString()
            LiveHomeFragment.startLiveRoom(itemView.context, item.getRoomId(), 24004, prefixTag = trackId)
            reportActivity(item, true, trackId)
        }

        // The flag is stored on the room object, so rebinding the same room does not send the show
        // report again.
        if (!item.getHasReport()) {
            item.setHasReport(true)
            reportActivity(item, false)
        }

    }

    class ActivityRoomViewHolderFactory : ItemDelegate<NorraRiaHomePage.ActivityRoom>() {

        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<NorraRiaHomePage.ActivityRoom> {
            return ActivityRoomViewHolder(parent.inflate2(Layout.bili_live_activities_live_layout))
        }

    }

}
