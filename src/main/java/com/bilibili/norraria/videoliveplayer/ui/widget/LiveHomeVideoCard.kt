package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import app.player.NumberFormatter
import app.player.R
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage

/** A live room's card in a grid: its cover, title, anchor, viewers and area. */
class LiveHomeVideoCard(context: Context) : FrameLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.bili_live_list_item_landscape_relative_recommend, this, true)
    }

    fun bind(item: NorraRiaHomePage.Card) {
        ImageLoader.getInstance().loadImage(item.cover, findViewById<ScalableImageView>(R.id.cover))
        findViewById<TextView>(R.id.title).text = item.title
        findViewById<TextView>(R.id.name).text = item.anchorName
        findViewById<TextView>(R.id.online_num).text = NumberFormatter.formatWan(item.onlineNumber)
        findViewById<TextView>(R.id.area_name).text = item.areaName
    }
}
