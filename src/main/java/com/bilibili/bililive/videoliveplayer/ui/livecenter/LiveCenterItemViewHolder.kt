package com.bilibili.bililive.videoliveplayer.ui.livecenter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.R
import com.bilibili.lib.image.ImageLoader
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.ui.livecenter.LiveTitleSimpleItem
import com.facebook.drawee.view.SimpleDraweeView

/**
 * A title that the viewer may still get (the library's "more" section): its picture, name, where
 * it comes from and how; a click opens its page (jump gets the title's url).
 */
class LiveCenterItemViewHolder(itemView: View, private val jump: (String?) -> Unit) : ItemViewHolder<LiveTitleSimpleItem>(itemView) {
    override fun bindItem(item: LiveTitleSimpleItem) {
        ImageLoader.getInstance().loadImage(item.titlePic.titleImg, itemView.findViewById<SimpleDraweeView>(R.id.img))
        itemView.findViewById<TextView>(R.id.my_item_title).text = item.name
        itemView.findViewById<TextView>(R.id.my_item_activity).text = item.activity
        itemView.findViewById<TextView>(R.id.my_item_describer).text = item.description
        for (id in intArrayOf(R.id.my_item_arrow, R.id.process, R.id.progressView, R.id.update_tag, R.id.wear_tag, R.id.expire_time)) {
            itemView.findViewById<View>(id).visibility = View.GONE
        }
        itemView.setOnClickListener { jump(item.h5Url) }
    }

    class LiveCenterItemViewHolderFactory(private val jump: (String?) -> Unit) : ItemDelegate<LiveTitleSimpleItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<LiveTitleSimpleItem> {
            return LiveCenterItemViewHolder(parent.inflate2(R.layout.bili_live_center_title_my_item), jump)
        }
    }
}
