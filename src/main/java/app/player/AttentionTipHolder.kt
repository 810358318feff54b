/*
 * Binds a summary row that formats the offline followed count into a string resource and hides its
 * divider when the live-room list is empty; the nested factory inflates the row and wraps it in
 * this holder.
 */
package app.player

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.ui.live.attention.AttentionCounts

/**
 * Displays a message on the number of followed uppers that are offline.
 */
class AttentionTipHolder(itemView: View) : ItemViewHolder<AttentionCounts>(itemView) {

    override fun bindItem(item: AttentionCounts) {
        itemView.findViewById<TextView>(R.id.count).text =
            itemView.context.getString(R.string.live_attention_offline_count, item.count)
        // Set both ways on every bind, so a recycled row does not keep a divider state from
        // earlier data.
        itemView.findViewById<View>(R.id.divider).visibility =
            if (item.liveRoomEmpty) View.GONE else View.VISIBLE
    }

    class TipHolderFactory : ItemDelegate<AttentionCounts>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<AttentionCounts> {
            return AttentionTipHolder(
                parent.inflate2(R.layout.bili_live_item_my_attention_tip)
            )
        }
    }
}
