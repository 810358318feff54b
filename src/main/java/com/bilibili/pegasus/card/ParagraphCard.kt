/*
 * Shows a text paragraph with an optional title, and a tap anywhere on the card hands the bound
 * item to actionHelper.jumpToUri. The listener is set once when the holder is created but reads
 * data at click time, and does nothing while actionHelper is null.
 */
package com.bilibili.pegasus.card

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bilibili.pegasus.api.modelv2.ParagraphItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2
import common.R
import app.player.findView

class ParagraphCard : BaseCard<ParagraphCard.ParagraphCardHolder, ParagraphItem>() {

    class ParagraphCardHolder(itemView: View) : BaseCardHolder<ParagraphItem>(itemView) {
        private var titleView: TextView = findView(R.id.title)
        private var contentView: TextView = findView(R.id.content)

        override fun bindData() {
            // TextUtils.isEmpty is true for null or zero length. Visibility is set in both
            // branches so a recycled view never keeps a hidden or stale title.
            if (TextUtils.isEmpty(data.title)) {
                titleView.visibility = View.GONE
            } else {
                titleView.visibility = View.VISIBLE
                titleView.text = data.title
            }
            contentView.text = data.content
        }

        init {
            itemView.setOnClickListener {
                actionHelper?.also {
                    it.jumpToUri(itemView.context, data)
                }
            }
        }
    }

    companion object {
        fun createHolder(parent: ViewGroup): ParagraphCardHolder {
            return ParagraphCardHolder(LayoutInflater.from(parent.context).inflate(R.layout.bili_card_v2_paragraph, parent, false))
        }
    }

    override val viewType: Int get() = CardTypes2.paragraph()
}
