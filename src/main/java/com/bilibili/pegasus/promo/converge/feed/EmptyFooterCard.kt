/*
 * Provides the card for footerEmptyType, whose holder is a TextView inflated from the empty-footer
 * layout. bindData sets nothing, so the footer shows only what its layout defines.
 */
package com.bilibili.pegasus.promo.converge.feed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.player.R
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder

class EmptyFooterCard : BaseCard<EmptyFooterCard.EmptyFooterHolder, BasicIndexItem>() {

    override val viewType: Int get() {
        return footerEmptyType
    }

    class EmptyFooterHolder(private val titleView: TextView) : BaseCardHolder<BasicIndexItem>(titleView) {

        /**
         * The item's data is ignored, so every empty footer looks the same.
         */
        override fun bindData() {

        }

    }

    companion object {

        fun createHolder(parent: ViewGroup): EmptyFooterHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bili_pegasus_list_item_ai_converge_footer_empty, parent, false)
            // The cast only works if the layout's root view is a TextView; any other root throws
            // ClassCastException when the holder is created.
            return EmptyFooterHolder(view as TextView)
        }
    }


}
