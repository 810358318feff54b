/*
 * Adds a recommend bar to the SmallCoverCV2Holder row for SmallCoverCV2Item data. The holder's
 * bindData lets the base holder bind the shared fields first, then shows or hides the bar from
 * rcmdReasonStyleV2. A tap on the bar opens that style's event or link through the action helper.
 * createViewHolder inflates the CV2 layout for each new row.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import bili.R
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.SmallCoverCV2Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.pegasus.card.components.RecommendBarNew

class SmallCoverCV2Card :
    BaseCard<SmallCoverCV2Card.SmallCoverCV2ViewHolder, SmallCoverCV2Item>() {
    /**
     * 获得卡片类型。该值用来确认在列表中的布局类型
     *
     * @return 卡片类型
     */
    override val viewType: Int
        get() = CardTypes2.smallCoverCV2Card()

    class SmallCoverCV2ViewHolder(itemView: View) : SmallCoverCV2Holder(itemView) {

        // Looked up once when the holder is built, so every later bind reuses the same bar view.
        private val recommendBar: RecommendBarNew = findView(R.id.recommend_bar)

        init {
            // data is read when the tap happens, so the jump always uses the item bound at that
            // moment; a null rcmdReasonStyleV2 passes null for event, eventV2 and uri alike.
            recommendBar.setOnClickListener { view ->

                getActionHelper()?.jumpWithUriDefaults(itemView.context,
                        (data as SmallCoverCV2Item).rcmdReasonStyleV2?.event,
                        (data as SmallCoverCV2Item).rcmdReasonStyleV2?.eventV2,
                        (data as SmallCoverCV2Item).rcmdReasonStyleV2?.uri,
                        data as BasicIndexItem)

            }
        }

        override fun bindData() {
            // The base holder binds the common small-cover fields; this override only handles the
            // bar.
            super.bindData()

            val tag = (data as SmallCoverCV2Item).rcmdReasonStyleV2

            // GONE, not INVISIBLE, so a missing reason frees its space; text that is null, empty
            // or only spaces such as "  " counts as missing.
            if (tag == null || tag.text.isNullOrBlank()) {
                recommendBar.visibility = View.GONE
            } else {
                recommendBar!!.setTagData(tag)
                recommendBar!!.visibility = View.VISIBLE
            }

        }

    }


    companion object {
        fun createViewHolder(parent: ViewGroup): SmallCoverCV2ViewHolder {
            // attachToRoot is false: parent only supplies layout params, and the list adds the
            // view itself.
            return SmallCoverCV2ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bili_pegasus_list_item_small_cover_c_v2_new, parent, false))
        }
    }

}
