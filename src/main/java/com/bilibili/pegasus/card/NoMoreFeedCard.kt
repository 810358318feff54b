package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2
import tv.danmaku.bili.R

/** The feed's end card: one row with the text the no-more card carries. */
class NoMoreFeedCard : BaseCard<NoMoreFeedCard.NoMoreHolder, BasicIndexItem>() {

    override val viewType: Int get() = CardTypes2.noMoreFeed()

    class NoMoreHolder(itemView: View) : BaseCardHolder<BasicIndexItem>(itemView) {
        private val titleView = findView<TextView>(R.id.title)

        override fun bindData() {
            titleView.text = data.title
        }
    }

    companion object {
        fun create(parent: ViewGroup) = NoMoreHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.bili_pegasus_list_item_no_more, parent, false))
    }
}
