/*
 * Binds a SmallCoverV9Item into the V9 small-cover layout: views are looked up once at
 * construction, listeners are set once in init, and bindData pushes the current item into the
 * views. The listeners call getItem() when they fire, so they act on the item bound at the time of
 * the tap. Most optional fields have a branch that hides or clears their view, so a rebound holder
 * does not keep the previous item's content.
 */
package com.bilibili.pegasus.card

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import app.player.AppResources4
import app.player.CoverImageLoader
import app.player.buildResUri
import app.player.findView
import app.player.loadAvatar
import app.player.parseColorOrZero
import app.player.setClickCallback
import app.player.setIconOrHide
import app.player.setTextOrHide
import app.player.setTextWithIcon
import com.bilibili.app.comm.list.widget.image.TMCoverImageView
import com.bilibili.app.comm.list.widget.tag.GifTagView
import com.bilibili.app.comm.list.widget.tag.tagtinttext.TagTintTextView
import com.bilibili.bilibililive.uibase.widget.LiveCardCorner
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.SmallCoverV9Item
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.ad.adview.widget.FixedPopupAnchor
import tv.danmaku.bili.widget.VectorTextView

class SmallCoverV9ViewHolder  constructor(itemView: View) : BaseCardHolder<SmallCoverV9Item>(itemView) {
    /**
     * These lookups run once in the constructor, so the inflated layout must contain every id
     * listed here.
     */
    private val coverImage:     TMCoverImageView  = findView(AppResources4.ViewIds.cover)
    private val coverLeftText:  VectorTextView    = findView(AppResources4.ViewIds.cover_left_text1)
    private val coverRightText: TagTintTextView   = findView(AppResources4.ViewIds.cover_right_text)

    private val avatarImage:    StaticImageView   = findView(AppResources4.ViewIds.avatar)
    private val officialIcon:   ImageView         = findView(AppResources4.ViewIds.official)         // 一般来自 up.officialIcon
    private val title:          TintTextView      = findView(AppResources4.ViewIds.title)             // 一般来自 index.title
    private val name:           TintTextView      = findView(AppResources4.ViewIds.name)              // 一般来自 up.name

    private val gifBadge:       GifTagView        = findView(AppResources4.ViewIds.gif_badge)         // 一般来自 index.lb_rcmd_reason
    private val coverLeftLiveTag: LiveCardCorner  = findView(AppResources4.ViewIds.cover_left_live_tag)   // 一般来自 index.cover_left_badge
    private val desc:           TagTintTextView   = findView(AppResources4.ViewIds.desc)
    private val moreButton:     FixedPopupAnchor  = findView(AppResources4.ViewIds.more)

    init {
        // 点击
        itemView.setOnClickListener {
            // If getActionHelper() returns null, the tap does nothing.
            getActionHelper()?.jumpToUri(itemView.context, getItem())
        }

        itemView.setOnLongClickListener {
            getActionHelper()?.showThreePointMenu(this@SmallCoverV9ViewHolder, moreButton, true)
            // Returning true consumes the long press, so the click listener does not also fire and
            // navigate.
            true
        }

        avatarImage.setOnClickListener {
            getActionHelper()?.bindAvatar(itemView.context, getItem())
        }

        moreButton.setOnClickListener {
            getActionHelper()?.showThreePointMenu(this@SmallCoverV9ViewHolder, moreButton)
        }
    }

    override fun bindData() {
        // Both the gif and the static cover URL are passed; choosing between them is left to
        // CoverImageLoader.
        CoverImageLoader.setCoverImage(coverImage, getItem().coverGif, getItem().cover)


        // cover左侧文本
        coverLeftText.setTextWithIcon(getItem().coverLeftText1, getItem().coverLeftIcon1, AppResources4.StringIds.index_card_text_video_meta)

        // 右侧文本
        if (!TextUtils.isEmpty(getItem().coverRightText)) {
            // The tag span is built only for non-empty text, with padding taken from the
            // index_card_text_info dimension.
            coverRightText.text = coverRightText.createTagSpan().setText(getItem().coverRightText).setPadding(itemView.resources.getDimensionPixelSize(AppResources4.DimenIds.index_card_text_info)).setTextRes(AppResources4.StringIds.index_card_text_video_meta).setStrokeWidth(4).setVerticalMargin(0).setHorizontalMargin(0).setOffset(0).getDisplayText(true)
        } else {
            // Without this, a rebound holder would keep the previous item's right text.
            coverRightText.text = null
        }


        // 标题
        title.text = getItem().title


        // 用户
        getItem().up?.let { up ->
            avatarImage.loadAvatar(up.avatar?.cover, up.avatar?.type)

            officialIcon.setIconOrHide(up.officialIcon)

            name.text = up.name
        } ?: kotlin.run {
            // The let block ends in an assignment and yields Unit, so this fallback runs only when
            // up is null.
            officialIcon.setVisibility(View.GONE)
            avatarImage.loadAvatar(null)
            name.text = null
        }
        // A null reason and a reason with blank text both hide the badge.
        getItem().lbRcmdReason?.let { lbRcmdReason ->
            if (lbRcmdReason.text.isNullOrBlank()) {
                gifBadge.setVisibility(View.GONE)
            } else {
                gifBadge.setVisibility(View.VISIBLE)
                // The badge always uses the live icon drawable as its gif image, whatever the
                // reason text.
                gifBadge.newBuilder()
                        .setText(lbRcmdReason.text)
                        .setTextWhiteColor(lbRcmdReason.textColor.parseColorOrZero())
                        .setBackgroundWhiteColor(lbRcmdReason.bgColor.parseColorOrZero())
                        .setGifImage(itemView.context.buildResUri(AppResources4.DrawableIds.pegasus_card_badge_live_icon), true)
                        .apply()
            }
        } ?: kotlin.run {
            gifBadge.setVisibility(View.GONE)
        }

        getItem().coverLeftBadge?.let { coverLeftBadge->
            coverLeftLiveTag.setVisibility(View.VISIBLE)
            coverLeftLiveTag.bind(coverLeftBadge.text, coverLeftBadge.iconBgUrl, null)
        } ?: kotlin.run {
            coverLeftLiveTag.setVisibility(View.GONE)
        }

        //  控件 具体效果
        val rcmdReason = getItem().rcmdReason
        // A reason of at most four characters becomes a tag before the desc text, a longer one
        // hides desc, and a missing or blank reason falls back to plain text.
        if (rcmdReason != null && !rcmdReason.text.isNullOrBlank()) {
            // Example: a five-character reason hides desc, while a two-character one is drawn as a
            // tag with desc as content; the ?: 0 never applies, since text was checked non-blank
            // above.
            if ((rcmdReason.text?.length ?: 0) > 4) {
                desc.setVisibility(View.GONE)
            } else {
                // Day colours go to the fill setters and night colours to the tint setters;
                // bgStyle is used as the stroke width.
                desc.createTagSpan().setText(rcmdReason.text)
                        .setContentText(getItem().desc)
                        .setTextFillColor(rcmdReason.textColor)
                        .setBackgroundFillColor(rcmdReason.bgColor)
                        .setBorderFillColor(rcmdReason.borderColor)
                        .setTextTintColor(rcmdReason.textColorNight)
                        .setBackgroundTintColor(rcmdReason.bgColorNight)
                        .setBorderTintColor(rcmdReason.borderColorNight)
                        .setStrokeWidth(rcmdReason.bgStyle)
                        .updateView(true, true)
            }
        } else {
            // When a desc button exists, its text replaces desc even if desc is set.
            if (getItem().descButton == null) {
                desc.setTextOrHide(getItem().desc)
            } else {
                desc.setTextOrHide(getItem().descButton?.text)
            }
        }
        bindMoreButton(moreButton)

        // This runs after every branch above, so the click flag depends only on whether descButton
        // has a non-blank uri.
        desc.setClickCallback(!getItem().descButton?.uri.isNullOrBlank()) {
            getActionHelper()?.bindDescButton(it.context, getItem())
        }
    }
}
