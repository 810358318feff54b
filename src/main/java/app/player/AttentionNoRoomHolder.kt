/*
 * Binds the row that reports followed users who have never gone live. A positive count hides the
 * no-more text and shows a tip with the count, and tapping the tip opens a follow page in the app.
 * Zero shows only the no-more text. The nested factory inflates the row layout and wraps it in
 * this holder for the adapter.
 */
package app.player

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.ui.live.attention.NeverLiveCount
import com.bilibili.magicasakura.widgets.TintTextView

/**
 * Shows the number of followed users without a live room, or a "no more" hint when there are none.
 */
class AttentionNoRoomHolder(itemView: View) : ItemViewHolder<NeverLiveCount>(itemView) {

    override fun bindItem(item: NeverLiveCount) {
        // Zero or a negative count falls to the else branch. Both branches set both visibilities,
        // so a recycled row never keeps the state of its previous binding.
        if (item.neverLiveCount > 0) {
            itemView.findViewById<TextView>(R.id.no_more).visibility = View.GONE
            itemView.findViewById<TintTextView>(R.id.tip).visibility = View.VISIBLE
            itemView.findViewById<TintTextView>(R.id.tip).setOnClickListener {
                LiveRoomRoutes.openUriInApp(
                    itemView.context,
                    "https://follow.example/h5/follow"
                )
            }
            itemView.findViewById<TintTextView>(R.id.tip).text = itemView.context.getString(
                R.string.live_attention_no_room,
                item.neverLiveCount
            )
        } else {
            itemView.findViewById<TextView>(R.id.no_more).visibility = View.VISIBLE
            itemView.findViewById<TintTextView>(R.id.tip).visibility = View.GONE
        }
    }

    class NoRoomHolderFactory : ItemDelegate<NeverLiveCount>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<NeverLiveCount> {
            return AttentionNoRoomHolder(
                parent.inflate2(R.layout.bili_live_item_my_attention_no_room)
            )
        }
    }
}
