/*
 * View holder that shows a WaitingCountItem's text in a single TextView. Its delegate inflates the
 * waiting count layout for each new holder.
 */
package app.player

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2

class WaitingCountViewHolder(itemView: View) : ItemViewHolder<WaitingCountItem>(itemView) {

    private val countText: TextView = itemView.findViewById(R.id.tv_waiting_num)

    override fun bindItem(item: WaitingCountItem) {
        // A null text is shown as an empty string, which clears any text left from an item bound
        // earlier.
        countText.text = (item.text ?: "")
    }

    class WaitingCountViewHolderFactory : ItemDelegate<WaitingCountItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<WaitingCountItem> {
            return WaitingCountViewHolder(parent.inflate2(R.layout.bili_live_item_waiting_count))
        }

    }

}
