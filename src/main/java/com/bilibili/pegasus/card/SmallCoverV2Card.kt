/*
 * Extends the shared SmallCoverV2ViewHolder with a RecommendBar for SmallCoverV2Item rows. After
 * the base bind, rcmdReasonV2 is applied to the bar part by part: style, icon, text and text
 * colour. A tap on the bar jumps to that reason's event or link.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import bili.R
import app.player.parseColorOrZero
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.SmallCoverV2Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.pegasus.card.components.RecommendBar

class SmallCoverV2Card : BaseCard<SmallCoverV2Card.SmallCoverV2ViewHolder, SmallCoverV2Item>() {
    override val viewType: Int
        get() = CardTypes2.smallCoverV2()

    class SmallCoverV2ViewHolder(itemView: View) : com.bilibili.pegasus.card.SmallCoverV2ViewHolder(itemView) {
        private val recommendBar: RecommendBar

        init {
            recommendBar = findView(R.id.recommend_bar)
            // The reason is read from data at tap time, so the jump matches the currently bound
            // item; a null rcmdReasonV2 sends null event, eventV2 and uri.
            recommendBar!!.setOnClickListener { view -> getActionHelper()?.jumpWithUriDefaults(itemView.context, data.rcmdReasonV2?.event, data.rcmdReasonV2?.eventV2, data.rcmdReasonV2?.uri, data as BasicIndexItem) }
        }

        override fun bindData() {
            // The base holder binds the common fields; this override adds only the bar.
            super.bindData()
            val tag = data.rcmdReasonV2
            // A null reason, or text that is null, empty or blank, removes the bar with GONE.
            if (tag == null || tag.text.isNullOrBlank()) {
                recommendBar!!.visibility = View.GONE
            } else {
                // The colour strings go through parseColorOrZero. Style, icon, text and colour are
                // all set on each bind, so a recycled bar shows only this item's reason.
                recommendBar!!.setStyle(tag.bgColor.parseColorOrZero(), tag.borderColor.parseColorOrZero(), tag.bgStyle, tag.rightIconType)
                recommendBar!!.setLeftIcon(tag.iconUrl)
                recommendBar!!.setRecommendReason(tag.text)
                recommendBar!!.setRecommendReasonColor(tag.textColor.parseColorOrZero())
                recommendBar!!.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        fun createViewHolder(parent: ViewGroup): SmallCoverV2ViewHolder {
            return SmallCoverV2ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bili_pegasus_list_item_small_cover_v2, parent, false))
        }
    }
}
