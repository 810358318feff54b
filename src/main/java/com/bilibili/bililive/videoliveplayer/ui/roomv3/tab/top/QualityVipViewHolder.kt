package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.videoliveplayer.net.beans.rank.BiliLiveActivityRank

/** The activity row above the activity rank: its title; a tap hands the activity's page on. */
class QualityVipViewHolder(itemView: TextView, private val onClick: (String) -> Unit) :
        ItemViewHolder<BiliLiveActivityRank.LiveActivityRankInfo>(itemView) {

    override fun bindItem(item: BiliLiveActivityRank.LiveActivityRankInfo) {
        (itemView as TextView).text = item.title
        itemView.setOnClickListener { item.url?.takeIf { it.isNotEmpty() }?.let(onClick) }
    }

    class BrowserCallback(private val onClick: (String) -> Unit) : ItemDelegate<BiliLiveActivityRank.LiveActivityRankInfo>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<BiliLiveActivityRank.LiveActivityRankInfo> {
            val padding = (parent.resources.displayMetrics.density * 12).toInt()
            val view = TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                gravity = Gravity.CENTER_VERTICAL
                setPadding(padding, padding, padding, padding)
            }
            return QualityVipViewHolder(view, onClick)
        }
    }
}
