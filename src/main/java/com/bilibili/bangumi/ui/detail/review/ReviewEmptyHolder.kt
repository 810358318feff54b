/*
 * Supplies a list row that shows a hint for an empty review list; the companion's create inflates
 * the row layout into the holder, and setHintText can then fill the hint view.
 */
package com.bilibili.bangumi.ui.detail.review

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.CallbackViewHolder
import app.player.ItemAdapter2
import app.player.ResourceIds2

class ReviewEmptyHolder(itemview: View, ird: ItemAdapter2?) : CallbackViewHolder(itemview, ird) {

    /**
     * The view is looked up on first use and cached, so setHintText searches the row only once.
     */
    private val tvHint: TextView by lazy {
        itemview.findViewById<TextView>(ResourceIds2.Id.tv_hint)
    }

    fun setHintText(text: String?) {
        tvHint.text = text
    }

    companion object {
        val layoutId = ResourceIds2.LayoutIds.bangumi_holder_review_empty

        fun create(group: ViewGroup?, ird: ItemAdapter2?): CallbackViewHolder {
            val view = LayoutInflater.from(group?.context)
                    .inflate(layoutId, group, false)
            return ReviewEmptyHolder(view, ird)
        }
    }
}
