/*
 * Binds the large cover V3 card. The card class reports its view type and inflates the layout. Its
 * holder extends LargeCoverCardHolder: it lets the parent bind first, then fills a title, a
 * subtitle and two styled tags from the LargeCoverV3Item. Each tag is drawn only when its style
 * object exists and its text is not blank; otherwise that tag view is set to GONE.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.AppResources4.IdRes
import app.player.AppResources4.LayoutIds
import app.player.findView
import app.player.setTextOrHide
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.LargeCoverV3Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class LargeCoverV3Card : BaseCard<LargeCoverV3Card.LargeCoverV3ViewHolder, LargeCoverV3Item>() {

    override val viewType: Int get() {
        return CardTypes2.largeCoverV3();
    }

    companion object {
        fun createViewHolder(parent: ViewGroup): LargeCoverV3ViewHolder {
            // Inflating against parent with attachToRoot false gives the view the parent's layout
            // params but leaves adding it to the caller.
            return LargeCoverV3ViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.bili_pegasus_list_item_large_gif_cover_v3_new, parent, false))
        }
    }

    class LargeCoverV3ViewHolder(itemView: View) : LargeCoverCardHolder(itemView) {

        private val badgeView: TagView = findView(IdRes.badge)
        private val recommendReasonView: TagView = findView(IdRes.recommend_reason)
        private val titleView: TintTextView = findView(IdRes.desc_title)
        private val subtitleView: TintTextView = findView(IdRes.desc_subtitle)

        override fun bindData() {
            // The LargeCoverCardHolder binding runs before the title, subtitle and tags below are
            // set.
            super.bindData()
            titleView.setTextOrHide(item.title)
            subtitleView.setTextOrHide(item.desc)
            val badgeStyle = item.badgeStyle
            // Blank text counts as absent, so a style whose text is "  " hides the badge just as a
            // null style does.
            if (badgeStyle != null && badgeStyle.text.isNullOrBlank().not()) {
                badgeView.createTagParams().setText(badgeStyle.text)
                        .setTextFillColor(badgeStyle.textColor)
                        .setBackgroundFillColor(badgeStyle.bgColor)
                        .setBorderFillColor(badgeStyle.borderColor)
                        .setStrokeWidth(badgeStyle.bgStyle)
                        .display(true)
            } else {
                badgeView.visibility = View.GONE
            }

            val rcmdReasonStyle = item.rcmdReasonStyle
            if (rcmdReasonStyle != null && rcmdReasonStyle.text.isNullOrBlank().not()) {
                // Unlike the badge, the reason tag also takes the *Night colors as text,
                // background and border tint colors; in both tags the stroke width comes from
                // bgStyle.
                recommendReasonView.createTagParams().setText(rcmdReasonStyle.text)
                        .setTextFillColor(rcmdReasonStyle.textColor)
                        .setBackgroundFillColor(rcmdReasonStyle.bgColor)
                        .setBorderFillColor(rcmdReasonStyle.borderColor)
                        .setTextTintColor(rcmdReasonStyle.textColorNight)
                        .setBackgroundTintColor(rcmdReasonStyle.bgColorNight)
                        .setBorderTintColor(rcmdReasonStyle.borderColorNight)
                        .setStrokeWidth(rcmdReasonStyle.bgStyle)
                        .display(true)
            } else {
                recommendReasonView.visibility = View.GONE
            }
        }
    }

}
