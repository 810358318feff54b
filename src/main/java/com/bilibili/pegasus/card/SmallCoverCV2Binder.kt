/*
 * Defines a second small-cover card whose holder reuses a same-named base holder for most binding
 * and adds the recommend bar. bindData calls the base first, then shows or hides the bar from
 * rcmdReasonStyleV2. The bar's click listener, set once in init, jumps with that style's event,
 * eventV2 and uri, read at tap time.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.pegasus.api.modelv2.SmallCoverCV2Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.pegasus.card.components.RecommendBar
import common.R
import app.player.findView
import app.player.parseColorOrZero

class SmallCoverCV2Binder : BaseCard<SmallCoverCV2Binder.SmallCoverCV2Holder, SmallCoverCV2Item>() {
    companion object {
        fun create(parent: ViewGroup): SmallCoverCV2Holder {
            return SmallCoverCV2Holder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.bili_pegasus_list_item_small_cover_c_v2,
                    parent, false
                )
            )
        }
    }

    override val viewType: Int get() {
        return CardTypes2.smallCoverCV2Binder()
    }

    /**
     * The base is named in full because this nested class has the same simple name and would
     * otherwise refer to itself.
     */
    class SmallCoverCV2Holder(itemView: View) : com.bilibili.pegasus.card.SmallCoverCV2Holder(itemView) {
        /**
         * Found eagerly at construction, before init registers its click listener.
         */
        private val recommendBarView = findView<RecommendBar>(R.id.recommend_bar)

        init {
            recommendBarView.setOnClickListener {
                actionHelper?.jumpWithUriDefaults(
                    itemView.context,
                    item.rcmdReasonStyleV2?.event,
                    item.rcmdReasonStyleV2?.eventV2,
                    item.rcmdReasonStyleV2?.uri,
                    item
                )
            }
        }

        override fun bindData() {
            // The base binding runs first; the bar is then handled only here.
            super.bindData()
            // A null style or blank text hides the bar. Otherwise VISIBLE is set explicitly, so a
            // recycled holder that hid it for an earlier item shows it again.
            if (item.rcmdReasonStyleV2 == null || item.rcmdReasonStyleV2?.text.isNullOrBlank()) {
                recommendBarView.visibility = View.GONE
            } else {
                item.rcmdReasonStyleV2?.apply {
                    // Colours are parsed with parseColorOrZero, while bgStyle and rightIconType
                    // pass through unchanged.
                    recommendBarView.setStyle(
                        bgColor.parseColorOrZero(),
                        borderColor.parseColorOrZero(),
                        bgStyle,
                        rightIconType
                    )
                    recommendBarView.setLeftIcon(iconUrl)
                    recommendBarView.setRecommendReason(text)
                    recommendBarView.setRecommendReasonColor(textColor.parseColorOrZero())
                    recommendBarView.visibility = View.VISIBLE
                }
            }
        }
    }
}
