/*
 * Shows one card and sends its clicks onward. At construction it sizes the cover from the width
 * the adapter already set, and it sends clicks on the whole card and on the follow button to
 * onClick. bind stores the card in the item view's tag, so onClick reads the currently bound card
 * from there. The follow button's text, colour and icon follow status.isFavor and the season type.
 * Follow clicks go to the CardNavigator rather than being handled here.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.support.v7.widget.RecyclerView
import android.view.View
import app.player.BangumiHelper
import app.player.BangumiRouter
import app.player.ResourceIds2
import app.player.ThemeUtils
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import com.bilibili.bangumi.ui.widget.BadgeTextView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintTextView

class PlayReadyCardViewHolder(itemView: View, childNavigator: CardNavigator) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
    private val navigator: CardNavigator = childNavigator
    private val coverView: ScalableImageView = itemView.findViewById(ResourceIds2.Id.cover)
    private val coverTipView: TintTextView = itemView.findViewById(ResourceIds2.Id.cover_tip)
    private val followButton: TintTextView = itemView.findViewById(ResourceIds2.Id.follow)
    private val badgeView: BadgeTextView = itemView.findViewById(ResourceIds2.Id.badge)
    private val titleView: TintTextView = itemView.findViewById(ResourceIds2.Id.title)

    init {
        // cover height is 4/3 of the card width
        coverView.layoutParams.height = (itemView.layoutParams.width * 1.3333334f).toInt()
        followButton.setOnClickListener(this)
        itemView.setOnClickListener(this)
    }

    fun bind(card: CommonCard?) {
        // The tag is how onClick finds the bound card, so it is set even when the card is null.
        itemView.tag = card
        if (card != null) {
            titleView.visibility = View.VISIBLE
            coverTipView.visibility = View.VISIBLE

            if (BangumiSeasonHelper.isFormalSeasonType(card.seasonType)) {
                // A missing count sets empty text, so a reused holder does not keep the previous
                // card's tip.
                coverTipView.text = card.countInfo?.followView
                        ?: ""
            } else {
                coverTipView.text = card.countInfo?.followView
                        ?: ""
            }

            // A non-empty title gets a trailing space; a null or empty title is set unchanged.
            titleView.text = if (card.title.isNullOrEmpty()) card.title else card.title + " "
            ImageLoader.getInstance().loadImageWithListener(card.cover, coverView, ImageLoadMonitor)

            // GONE here removes the button from layout, while a null card uses INVISIBLE, which
            // keeps its space.
            if (card.canFavor) {
                followButton.visibility = View.VISIBLE
                bindFollowButton(card)
            } else {
                followButton.visibility = View.GONE
            }

            if (card.badge.isNullOrEmpty()) {
                badgeView.visibility = View.GONE
            } else {
                badgeView.visibility = View.VISIBLE
                badgeView.text = card.badge
                badgeView.setBadgeType(card.badgeType)
            }
        } else {
            // The title and follow button keep their space when hidden, while the tip and badge
            // are taken out of layout.
            titleView.visibility = View.INVISIBLE
            coverTipView.visibility = View.GONE
            followButton.visibility = View.INVISIBLE
            badgeView.visibility = View.GONE
        }
    }


    private fun bindFollowButton(card: CommonCard?) {
        if (card == null) return
        val context = itemView.context
        val status = card.status
        val drawableRes: Int
        // A null status counts as not favoured; the favoured look is a gray solid background with
        // a followed or favorited label chosen by season type.
        if (status != null && status.isFavor) {
            drawableRes = ResourceIds2.Drawable2.bangumi_selector_button_solid_gray_radius_4
            followButton.setText(if (BangumiSeasonHelper.isFormalSeasonType(card.seasonType)) ResourceIds2.Strings.bangumi_detail_action_followed else ResourceIds2.Strings.bangumi_detail_action_favorited)
            followButton.setTextColor(ThemeUtils.getColor(context, ResourceIds2.ColorIds.daynight_color_text_supplementary_dark))
            // Clears the icon the unfavoured branch may have set while the holder showed another
            // card.
            followButton.setCompoundDrawables(null, null, null, null)
        } else {
            drawableRes = ResourceIds2.Drawable2.selector_button_stroke_pink
            followButton.setText(if (BangumiSeasonHelper.isFormalSeasonType(card.seasonType)) ResourceIds2.Strings.bangumi_detail_action_follow else ResourceIds2.Strings.bangumi_detail_action_favorite)
            followButton.setTextColor(ThemeUtils.getColor(context, ResourceIds2.ColorIds.daynight_color_theme_pink))

            val vectorDrawableCompat = BangumiHelper.createVectorDrawable(context, ResourceIds2.Drawable2.bangumi_vector_follow, ResourceIds2.ColorIds.daynight_color_theme_pink)
            if (vectorDrawableCompat != null) {
                val size = BangumiHelper.dpToPx(context, 14f)
                // setCompoundDrawables uses the drawable's own bounds, so the icon is given a 14dp
                // square first.
                vectorDrawableCompat.setBounds(0, 0, size, size)
                followButton.setCompoundDrawables(vectorDrawableCompat.mutate(), null, null, null)
            }
        }
        // Both branches share this single background call, using the resource each one chose.
        followButton.setBackgroundResource(drawableRes)
    }

    override fun onClick(v: View) {
        // Both the card and the button use this listener and are told apart by identity; each
        // click is reported with page name, season id and order id before acting, and a null-card
        // slot ignores clicks.
        val card = itemView.tag as CommonCard?
        if (card != null) {
            if (v == itemView) {
                UpcomingReporter.reportWorksClick(card.newPageName, card.seasonId.toString(), card.orderId.toString())
                BangumiRouter.openUri(v.context, card.link)
            } else if (v == followButton) {
                UpcomingReporter.reportFollowClick(card.newPageName, card.seasonId.toString(), card.orderId.toString())
                navigator.onFollowClick(v.context, card)
            }
        }
    }
}
