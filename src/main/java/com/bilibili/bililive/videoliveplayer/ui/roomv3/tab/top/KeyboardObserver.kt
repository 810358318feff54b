package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.top

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import app.player.R
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder

/** The activity rank's empty row (ActivityRankAlbum): the rank's empty tip under the activity. */
class KeyboardObserver(itemView: TextView) : ItemViewHolder<ActivityRankAlbum>(itemView) {

    override fun bindItem(item: ActivityRankAlbum) {
        (itemView as TextView).setText(R.string.live_room_msg_rank_empty_tip)
    }

    class KeyboardListener : ItemDelegate<ActivityRankAlbum>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<ActivityRankAlbum> {
            val padding = (parent.resources.displayMetrics.density * 24).toInt()
            return KeyboardObserver(TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
            })
        }
    }
}
