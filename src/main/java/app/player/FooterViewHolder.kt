/*
 * View holder for FooterItem. Its delegate inflates a fixed footer layout, and binding does
 * nothing because the footer carries no data.
 */
package app.player

import android.view.View
import android.view.ViewGroup
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2

class FooterViewHolder(itemView: View) : ItemViewHolder<FooterItem>(itemView) {

    /**
     * Each call inflates a new footer view into parent and wraps it in a new holder.
     */
    class FooterViewHolderFactory : ItemDelegate<FooterItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<FooterItem> {
            return FooterViewHolder(
                parent.inflate2(R.layout.bili_live_item_voice_join_footer)
            )
        }
    }

    override fun bindItem(item: FooterItem) {
    }
}
