package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bilibili.pegasus.api.modelv2.EntranceItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2
import tv.danmaku.bili.R

/** The entrances card (entrance): one entry a child item, each opening its page. */
class EntranceCard : BaseCard<EntranceCard.EntranceHolder, EntranceItem>() {

    override val viewType: Int get() = CardTypes2.entrance()

    class EntranceHolder(itemView: View) : BaseCardHolder<EntranceItem>(itemView) {
        private val entriesView = findView<LinearLayout>(R.id.entrances)

        override fun bindData() {
            entriesView.removeAllViews()
            data.item?.forEach { entry ->
                val view = LayoutInflater.from(itemView.context)
                        .inflate(R.layout.bili_pegasus_list_item_entrance_entry, entriesView, false) as TextView
                view.text = entry.title
                view.setOnClickListener { actionHelper?.jumpToUri(it.context, entry) }
                entriesView.addView(view)
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup) = EntranceHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.bili_pegasus_list_item_entrance, parent, false))
    }
}
