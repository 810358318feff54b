/*
 * Binds an EmptyDescription into an item that shows its emptyDesc text and a cancel control, which
 * runs the callback handed down from FilterEmptyFactory.
 */
package app.player

import android.view.View
import android.view.ViewGroup
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.ui.live.attention.EmptyDescription
import com.bilibili.magicasakura.widgets.TintTextView

/**
 * The holder keeps only the callback; the cancel listener and the tip text are both set again on
 * every bind.
 */
class FilterEmptyViewHolder(private val onCancelBtnClick : () -> Unit,itemView: View) : ItemViewHolder<EmptyDescription>(itemView) {
    override fun bindItem(item: EmptyDescription) {
        (itemView.findViewById<View>(ResourceIds2.Ids.cancel) as TintTextView).setOnClickListener { onCancelBtnClick() }
        ((itemView.findViewById<View>(ResourceIds2.Ids.tip)) as TintTextView).text = item.emptyDesc
    }

    class FilterEmptyFactory(private val onCancelBtnClick : () -> Unit) : ItemDelegate<EmptyDescription>(){
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<EmptyDescription> {
            return FilterEmptyViewHolder(onCancelBtnClick, parent.inflate2(ResourceIds2.Layouts.bili_live_item_my_attention_filter_empty))
        }
    }

}
