/*
 * Provides the card for the introduction view type. Its holder is a single TextView inflated from
 * the converge description layout. On binding, the holder passes the item's title to
 * setTextOrHide.
 */
package com.bilibili.pegasus.promo.converge.feed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.player.R
import app.player.setTextOrHide
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder

class DescCard : BaseCard<DescCard.DescHolder, BasicIndexItem>() {

    override val viewType: Int get() {
        return introductionType
    }

    class DescHolder(private val titleView: TextView) : BaseCardHolder<BasicIndexItem>(titleView) {

        override fun bindData() {
            titleView.setTextOrHide(data.title)
        }
    }

    companion object {

        fun createHolder(parent: ViewGroup): DescHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bili_pegasus_list_item_ai_converge_desc, parent, false)
            // The cast only works if the layout's root view is a TextView; any other root throws
            // ClassCastException when the holder is created.
            return DescHolder(view as TextView)
        }
    }


}
