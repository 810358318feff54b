/*
 * Shows the paging footer in one of three states by switching the visibility of a loading group, a
 * failed text and an end text. The constructor hides both texts and sets the failed text's tap
 * listener once for the life of the holder. Each bind then shows exactly one of the three views
 * for a known state.
 */
package com.bilibili.norraria.skadapter

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

class FooterViewHolder(itemView: View) : ItemViewHolder<FooterItem>(itemView) {
    /**
     * Only the two texts are hidden here. The loading group keeps the visibility set in the layout
     * until the first bind.
     */
    init {
        itemView.findViewById<TextView>(R.id.text_failed).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.text_end).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.text_failed).setOnClickListener {
            val item = createFragment
            item.retryFun?.invoke()
        }
    }

    override fun bindItem(item: FooterItem) {
        bindFooter(item)
    }

    fun bindFooter(item: FooterItem) {
        // The when has no else branch, so a state other than the three constants keeps the
        // visibility from the previous bind.
        when (item.state) {
            FooterItem.LOADING -> {
                itemView.findViewById<LinearLayout>(R.id.group_loading).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.text_failed).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.text_end).visibility = View.GONE
            }

            FooterItem.LOAD_ERROR -> {
                itemView.findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.text_end).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.text_failed).visibility = View.VISIBLE
            }

            FooterItem.LOAD_END -> {
                itemView.findViewById<LinearLayout>(R.id.group_loading).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.text_failed).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.text_end).visibility = View.VISIBLE
            }
        }
    }

    class Creator : ItemDelegate<FooterItem>() {
        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<FooterItem> {
            return FooterViewHolder(
                parent.inflate2(R.layout.bili_live_layout_auto_pager_footer)
            )
        }
    }
}
