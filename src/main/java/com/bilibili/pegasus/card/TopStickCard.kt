/*
 * Renders a pinned card from a TopStickItem, showing its title and desc text and opening its
 * target when the whole card is tapped. The companion inflates the layout and builds the holder.
 * The holder sets its click listener once, and bindData only refreshes the two texts.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import appcommon.R
import app.player.findView
import com.bilibili.pegasus.api.modelv2.TopStickItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2

class TopStickCard : BaseCard<TopStickCard.TopStickHolder, TopStickItem>() {
    companion object {
        fun create(parent: ViewGroup): TopStickHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.bili_card_v2_top_stick, parent, false)
            return TopStickHolder(view)
        }
    }

    override val viewType: Int get() {
        return CardTypes2.topStick()
    }

    class TopStickHolder(itemView: View) : BaseCardHolder<TopStickItem>(itemView) {
        /**
         * Both views are looked up once per holder and reused across every rebind.
         */
        private val titleView = findView(R.id.title) as TextView
        private val buttonView = findView(R.id.button) as TextView

        init {
            // data is read when the click happens, so a recycled holder opens its current
            // item, not the one bound at creation.
            itemView.setOnClickListener {
                this@TopStickHolder.getActionHelper()?.jumpToUri(itemView.context, data)
            }
        }

        override fun bindData() {
            titleView.text = data.title
            buttonView.text = data.desc
        }
    }
}
