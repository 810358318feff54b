/*
 * View holder for a video grid card. It fills the cover, title, view and danmaku counts and
 * duration from a VideoListBean, reports the first bind, and opens the video by aid on click. The
 * callback gets the item, its adapter position and true for a click or false for the first bind.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.area

import android.view.View
import android.view.ViewGroup
import app.player.LiveRoomRoutes
import app.player.NumberFormatter
import app.R
import app.player.TimeFormatter5
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaCategoryList
import com.bilibili.lib.image.ImageLoader
import kotlinx.android.synthetic.main.live_item_grid_up_video.view.*

internal class VideoCardViewHolder(private val callback: (NorraRiaAreaCategoryList.VideoListBean, Int, Boolean) -> Unit, view: View) :
        ItemViewHolder<NorraRiaAreaCategoryList.VideoListBean>(view) {

    override fun bindItem(item: NorraRiaAreaCategoryList.VideoListBean) {
        bindVideoItem(item)
    }

    private fun bindVideoItem(item: NorraRiaAreaCategoryList.VideoListBean) {
        itemView.apply {
            ImageLoader.getInstance().loadImage(item.pic, cover)
            title.text = item.title
            // A missing stat clears both counts, so no text stays behind from a recycled binding.
            item.stat?.let {
                views.text = NumberFormatter.formatWan(it.viewCount, "0")
                danmakus.text = NumberFormatter.formatWan(it.danmaku, "0")
            } ?: run {
                views.text = ""
                danmakus.text = ""
            }
            duration.run {
                // The duration is multiplied by 1000 before formatting (90 becomes 90000L). Zero
                // or negative values use INVISIBLE, which keeps the view's space in the layout.
                if (item.duration > 0) {
                    visibility = View.VISIBLE
                    text = TimeFormatter5.formatDuration(item.duration * 1000L)
                } else {
                    visibility = View.INVISIBLE
                }
            }
        }
        // The flag lives on the item, so the non-click report fires only once per item across
        // rebinds.
        if (!item.mHasReported) {
            item.mHasReported = true
            callback.invoke(item, adapterPosition, false)
        }
        // The listener is replaced on each bind, so it captures the current item; adapterPosition
        // is read when the click happens.
        itemView.setOnClickListener {
            LiveRoomRoutes.openVideo(itemView.context, item.aid)
            callback.invoke(item, adapterPosition, true)
        }
    }

    // Inflates live_item_grid_up_video for each new holder and hands every holder the same
    // callback.
    class Factory(private val callback: (NorraRiaAreaCategoryList.VideoListBean, Int, Boolean) -> Unit) : ItemDelegate<NorraRiaAreaCategoryList.VideoListBean>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<NorraRiaAreaCategoryList.VideoListBean> =
                VideoCardViewHolder(callback, parent.inflate2(R.layout.live_item_grid_up_video))
    }
}
