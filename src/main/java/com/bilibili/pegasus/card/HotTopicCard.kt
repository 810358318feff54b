package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.player.setTextOrHide
import com.bilibili.pegasus.api.modelv2.HotTopicItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2
import tv.danmaku.bili.R

/** The hot topics card (hot_topic): its title, desc and one row a topic, each opening its page. */
class HotTopicCard : BaseCard<HotTopicCard.HotTopicHolder, HotTopicItem>() {

    override val viewType: Int get() = CardTypes2.topicV1()

    class HotTopicHolder(itemView: View) : BaseCardHolder<HotTopicItem>(itemView) {
        private val titleView = findView<TextView>(R.id.title)
        private val descView = findView<TextView>(R.id.desc)
        private val topicsView = findView<LinearLayout>(R.id.topics)

        init {
            itemView.setOnClickListener { actionHelper?.jumpToUri(it.context, data) }
        }

        override fun bindData() {
            titleView.setTextOrHide(data.title)
            descView.setTextOrHide(data.desc)
            topicsView.removeAllViews()
            data.items?.forEach { topic ->
                val row = LayoutInflater.from(itemView.context)
                        .inflate(R.layout.bili_pegasus_list_item_hot_topic_row, topicsView, false) as TextView
                row.text = topic.name ?: topic.title
                row.setOnClickListener { actionHelper?.jumpToUri(it.context, topic) }
                topicsView.addView(row)
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup) = HotTopicHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.bili_pegasus_list_item_hot_topic, parent, false))
    }
}
