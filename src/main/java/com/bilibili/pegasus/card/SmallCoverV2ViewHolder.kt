/*
 * Binds a SmallCoverV2Item to the small feed card. The constructor looks up every child view once
 * and registers click, long-click, more-button and like listeners, and bindData then fills the
 * views from the current item. The listeners read item only when they fire, so they act on
 * whichever item was bound last. Every action goes through getActionHelper, and a null helper
 * makes the call a no-op. The cover path is chosen by coverBlur, and the description line shows
 * either a recommend-reason tag or plain text.
 */
package com.bilibili.pegasus.card

import android.view.View
import app.player.AppResources4
import app.player.CoverImageLoader
import app.player.ThumbnailLoader
import app.player.bindLikeButton
import app.player.dpToPx
import app.player.loadAvatar
import app.player.setClickCallback
import app.player.setTagText
import app.player.setTextOrHide
import app.player.setTextWithIcon
import com.bilibili.app.comm.list.widget.image.TMCoverImageView
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.app.comm.list.widget.tag.tagtinttext.TagTintTextView
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.SmallCoverV2Item
import com.bilibili.pegasus.widgets.CardLikeButton
import com.bilibili.pegasus.widgets.CardLikeListener
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.ad.adview.widget.FixedPopupAnchor
import tv.danmaku.bili.widget.VectorTextView

/**
 * 小卡片
 */
open class SmallCoverV2ViewHolder(itemView: View) :
    BaseCardHolder<SmallCoverV2Item>(itemView) {

    /**
     * Each view is looked up once here, so bindData only shows, hides and fills these references
     * and never searches the tree again.
     */
    private val coverImage = findView<TMCoverImageView>(AppResources4.IdRes2.cover)
    private val squareCoverImage = findView<StaticImageView>(AppResources4.IdRes2.square_cover)
    private val coverShadowImage = findView<ScalableImageView>(AppResources4.IdRes2.cover_shadow)
    private val coverLikeShadow : View = findView(AppResources4.IdRes2.cover_like_shadow)
    private val leftText1 = findView<VectorTextView>(AppResources4.IdRes2.cover_left_text1)
    private val leftText2 = findView<VectorTextView>(AppResources4.IdRes2.cover_left_text2)
    private val rightText = findView<TagTintTextView>(AppResources4.IdRes2.cover_right_text)
    private val gameIcon = findView<ScalableImageView>(AppResources4.IdRes2.game_icon)
    private val title = findView<TintTextView>(AppResources4.IdRes2.title)
    private val index = findView<TintTextView>(AppResources4.IdRes2.index)
    private val badge = findView<TagView>(AppResources4.IdRes2.badge)
    private val desc = findView<TagTintTextView>(AppResources4.IdRes2.desc)
    private val more = findView<FixedPopupAnchor>(AppResources4.IdRes2.more)
    private val likeButton = findView<CardLikeButton>(AppResources4.IdRes2.like_button)

    init {
        // A tap opens the item through jumpToUri without an explicit URI.
        itemView.setOnClickListener {
            getActionHelper()?.jumpToUri(itemView.context, item)
        }
        // A long press opens the same three-point menu anchored at more, passing true as a third
        // argument that the tap on more omits. Returning true consumes the press, so no click
        // follows.
        itemView.setOnLongClickListener {
            getActionHelper()?.showThreePointMenu(this, more, true)
            true
        }

        more.setOnClickListener {
            getActionHelper()?.showThreePointMenu(this, more)
        }

        // 点赞回调
        likeButton.cardLikeListener = object : CardLikeListener {
            // This fires on every toggle in either direction, and it reports the item bound at the
            // moment of the toggle.
            override fun onLikeChanged(isChecked: Boolean) {
                getActionHelper()?.reportLikeButton(item)
            }
        }
    }

    override fun bindData() {
        // Only coverBlur == 1 takes the square path: the square cover plus a shadow image, both
        // loaded from item.cover. Any other value uses coverImage, which also gets the GIF. Both
        // branches set all three visibilities, so a reused holder never keeps views from the other
        // path.
        if (item.coverBlur == 1) {
            coverImage.visibility = View.GONE
            squareCoverImage.visibility = View.VISIBLE;
            coverShadowImage.visibility = View.VISIBLE;
            ImageLoader.getInstance().loadImage(item.cover, squareCoverImage)
            ThumbnailLoader.loadImage(itemView.context, coverShadowImage, item.cover)
        } else {
            coverImage.visibility = View.VISIBLE
            squareCoverImage.visibility = View.GONE;
            coverShadowImage.visibility = View.GONE;
            CoverImageLoader.setCoverImage(coverImage, item.coverGif, item.cover)
        }
        leftText1.setTextWithIcon(item.coverLeftText1, item.coverLeftIcon1, AppResources4.StringIds.index_card_text_video_meta)
        leftText2.setTextWithIcon(item.coverLeftText2, item.coverLeftIcon2, AppResources4.StringIds.index_card_text_video_meta)
        rightText.setTagText(item.coverRightText, item.coverRightBackgroundColor, null, item.coverRightIcon, AppResources4.StringIds.index_card_text_video_meta)
        likeButton.bindLikeButton(item)
        // The shadow behind the like button appears only when the item has likeButton data.
        coverLikeShadow.visibility = if (item.likeButton != null) View.VISIBLE else View.GONE
        title.text = item.title
        // With a subtitle the title drops to one line so the index line fits under it. With a null
        // or empty subtitle the title gets two lines and the index is hidden.
        if (item.subtitle.isNullOrEmpty()) {
            title.maxLines = 2
            index.visibility = View.GONE
        } else {
            title.maxLines = 1
            index.visibility = View.VISIBLE
            index.text = item.subtitle
        }
        // A null avatar, or a cover that is empty or whitespace-only, hides the icon.
        if (item.avatar?.cover.isNullOrBlank()) {
            gameIcon.visibility = View.GONE
        } else {
            // loadAvatar runs on gameIcon cast to StaticImageView, with the avatar cover, its type
            // and 8dp converted to pixels.
            gameIcon.visibility = View.VISIBLE
            (gameIcon as StaticImageView).loadAvatar(item.avatar?.cover, item.avatar?.type, dpToPx(8F).toFloat());
        }
        // The badge is rebuilt from item.badge on every bind, whatever its value.
        badge.createTagParams().setText(item.badge).display(true)
        val reason = item.rcmdReason
        // A reason whose text is blank counts as absent. In that case desc shows descButton.text
        // when descButton exists and item.desc otherwise, both through setTextOrHide.
        if (reason == null || reason.text.isNullOrBlank()) {
            val descButton = item.descButton
            if (descButton == null) {
                desc.setTextOrHide(item.desc)
            } else {
                desc.setTextOrHide(descButton.text)
            }
        } else {
            // With a reason, desc becomes a tag span of the reason text followed by item.desc as
            // pending text. The day colors are used as fills, the night colors as tints, and
            // bgStyle as the stroke width.
            desc.createTagSpan().setText(reason.text)
                .setPendingText(item.desc)
                .setTextFillColor(reason.textColor)
                .setBackgroundFillColor(reason.bgColor)
                .setBorderFillColor(reason.borderColor)
                .setTextTintColor(reason.textColorNight)
                .setBackgroundTintColor(reason.bgColorNight)
                .setBorderTintColor(reason.borderColorNight)
                .setStrokeWidth(reason.bgStyle)
                .display(true)
        }
        // This runs on every bind with the same more anchor that the menu listeners use.
        bindMoreButton(more)
        // The click callback is enabled only when descButton has a non-blank uri. For example, a
        // null descButton or a blank uri passes false.
        desc.setClickCallback(item.descButton?.uri.isNullOrBlank().not()) {
            getActionHelper()?.bindDescButton(it.context, item)
        }
    }

}
