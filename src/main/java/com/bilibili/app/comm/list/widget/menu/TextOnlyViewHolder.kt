/*
 * Holder for a clickable text row. create inflates the row, and bindItem stores the item and shows
 * its text. A listener set once in init reports the most recently bound item to the given
 * OnMenuItemClickListener.
 */
package com.bilibili.app.comm.list.widget.menu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.magicasakura.widgets.TintTextView
import kotlin.LazyThreadSafetyMode
import resources.R

class TextOnlyViewHolder(itemView: View, private val itemClickListener: OnMenuItemClickListener)
    : BaseListMenuItemHolder<TextOnlyMenuItem>(itemView) {

    /**
     * The view is looked up on first use and then cached. The lazy is unsynchronized, so it must
     * be touched from one thread.
     */
    private val mText by lazy(LazyThreadSafetyMode.NONE) {
        itemView.findViewById<TintTextView>(R.id.text)
    }
    private var currentItem: TextOnlyMenuItem? = null

    /**
     * Clicks before the first bind are ignored, because currentItem is still null.
     */
    init {
        itemView.setOnClickListener { view ->
            currentItem?.let { item -> itemClickListener.onItemClick(view, item) }
        }
    }

    override fun bindItem(data: TextOnlyMenuItem) {
        currentItem = data
        mText.text = data.text
    }

    companion object {

        fun create(parent: ViewGroup, itemClickListener: OnMenuItemClickListener): TextOnlyViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bili_app_pegasus_menu_item_text_only, parent, false)
            return TextOnlyViewHolder(view, itemClickListener)
        }

    }

}
