/*
 * Binds a FilterDescription into an item that shows its filterDesc text and a cancel control;
 * FilterFactory owns the callback and passes it to each holder it creates.
 */
package app.player

import android.view.View
import android.view.ViewGroup
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.ui.live.attention.FilterDescription
import com.bilibili.magicasakura.widgets.TintTextView

class FilterViewHolder(private val onCancelBtnClick : () -> Unit, itemView: View) : ItemViewHolder<FilterDescription>(itemView) {

    /**
     * Both the listener and the text are set on every bind, so a reused holder shows the current
     * item's text.
     */
    override fun bindItem(item: FilterDescription) {
        (itemView.findViewById<View>(ResourceIds2.Ids.cancel) as TintTextView).setOnClickListener { onCancelBtnClick() }
        ((itemView.findViewById<View>(ResourceIds2.Ids.tip)) as TintTextView).text = item.filterDesc
    }

    class FilterFactory(private val onCancelBtnClick : () -> Unit): ItemDelegate<FilterDescription>(){
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<FilterDescription> {
            return FilterViewHolder(onCancelBtnClick, parent.inflate2(ResourceIds2.Layouts.bili_live_item_my_attention_filter))
        }
    }
}
