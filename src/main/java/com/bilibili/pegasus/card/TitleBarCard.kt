/*
 * Shows a section title bar. createHolder inflates the bar, bindData sets the title and decides
 * whether the more indicator appears, and a click on the row calls actionHelper.jumpWithUri with
 * the bound item.
 */
package com.bilibili.pegasus.card

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.R
import app.player.findView
import app.player.setTextOrHide
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.TitleBarItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2

/**
 * [TitleBarItem] card.
 * Equal to cardType [CardTypes2.titleBarV1()]
 */
class TitleBarCard : BaseCard<TitleBarCard.TitleBarViewHolder, TitleBarItem>() {
    override val viewType: Int get() {
        return CardTypes2.titleBarV1()
    }

    class TitleBarViewHolder(itemView: View) : BaseCardHolder<TitleBarItem>(itemView) {
        private val titleView: TintTextView = findView(R.id.title)
        private val indicatorView: TintTextView = findView(R.id.indicator)

        init {
            // The row stays clickable even when uri is empty and the indicator is hidden.
            itemView.setOnClickListener {
                actionHelper?.jumpWithUri(itemView.context, item)
            }
        }

        override fun bindData() {
            titleView.setTextOrHide(item.title)
            // TextUtils.isEmpty counts null and "" as empty but not whitespace, so a uri of " "
            // still shows the indicator.
            if (TextUtils.isEmpty(item.uri)) {
                indicatorView.visibility = View.GONE
            } else {
                // Set explicitly, because GONE from an earlier bind of this holder would otherwise
                // remain.
                indicatorView.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(item.moreText)) {
                    indicatorView.text = item.moreText
                } else {
                    // Example: a non-empty uri with a null moreText shows the view-more string
                    // resource.
                    indicatorView.setText(R.string.promo_operation_view_more)
                }
            }
        }
    }

    companion object {
        fun createHolder(parent: ViewGroup): TitleBarViewHolder {
            return LayoutInflater
                .from(parent.context)
                .inflate(R.layout.bili_card_v2_title_bar, parent, false)
                .let { TitleBarViewHolder(it) }
        }
    }
}
