/*
 * Binds SmallCoverV2Item rows like the plain V2 card, but with a RecommendBarNew. That bar takes
 * the whole rcmdReasonV2 object in one call instead of separate style and colour setters. Tap
 * handling and the rule for hiding the bar are the same as in the V2 card.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import bili.R
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.SmallCoverV2Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.pegasus.card.components.RecommendBarNew

class SmallCoverV2NewCard : BaseCard<SmallCoverV2NewCard.SmallCoverV2NewViewHolder, SmallCoverV2Item>() {
    override val viewType: Int
        get() = CardTypes2.smallCoverV2New()

    class SmallCoverV2NewViewHolder(itemView: View) : SmallCoverV2ViewHolder(itemView) {
        private val recommendBar: RecommendBarNew

        init {
            recommendBar = findView(R.id.recommend_bar)
            // data is read at tap time, so the jump follows the item currently bound; a null
            // rcmdReasonV2 passes null for all three link values.
            recommendBar!!.setOnClickListener { view -> getActionHelper()?.jumpWithUriDefaults(itemView.context, data.rcmdReasonV2?.event, data.rcmdReasonV2?.eventV2, data.rcmdReasonV2?.uri, data as BasicIndexItem) }
        }

        override fun bindData() {
            super.bindData()
            val tag = data.rcmdReasonV2
            // A null reason or blank text removes the bar with GONE, so it takes no space.
            if (tag == null || tag.text.isNullOrBlank()) {
                recommendBar!!.visibility = View.GONE
            } else {
                // The whole reason object is handed to the bar at once, and the bar is made
                // visible only after that.
                recommendBar!!.setTagData(tag)
                recommendBar!!.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        fun createViewHolder(parent: ViewGroup): SmallCoverV2NewViewHolder {
            return SmallCoverV2NewViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bili_pegasus_list_item_small_cover_v2_new, parent, false))
        }
    }
}
