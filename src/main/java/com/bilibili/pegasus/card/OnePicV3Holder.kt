/*
 * Binds a OnePicV3Item into the holder shared by OnePicV2Card and OnePicV2NewCard, so each of
 * their layouts must supply every id looked up here. Views are found once at construction, and the
 * listeners set in init forward clicks to getActionHelper(). bindData then refills the cover, the
 * texts, the more button and both badges on every bind.
 */
package com.bilibili.pegasus.card

import android.view.View

import app.player.AppResources4
import app.player.findView
import app.player.setTextOrHide
import app.player.setTextWithIcon

import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.OnePicV3Item
import com.bilibili.pegasus.card.base.BaseCardHolder

import com.bilibili.ad.adview.widget.FixedPopupAnchor
import tv.danmaku.bili.widget.VectorTextView

class OnePicV3Holder(itemView: View) : BaseCardHolder<OnePicV3Item>(itemView) {

    /**
     * Each as cast throws if the id is missing or the view has another type, so layout mistakes
     * surface when the holder is created.
     */
    private val cover: ScalableImageView = findView(this, AppResources4.id.cover) as ScalableImageView
    private val coverLeftText: VectorTextView = findView(this, AppResources4.id.cover_left_text1) as VectorTextView
    private val title: TintTextView = findView(this, AppResources4.id.title) as TintTextView
    private val userName: TintTextView = itemView.findViewById(AppResources4.id.user_name)
    private val more: FixedPopupAnchor = findView(this, AppResources4.id.more) as FixedPopupAnchor
    private val coverBadge: TagView = findView(this, AppResources4.id.cover_badge) as TagView
    private val coverBadge2: TagView = findView(this, AppResources4.id.cover_badge_2) as TagView


    /**
     * Listeners call data at click time, so they stay correct across rebinds. The long press
     * returns true to consume the event.
     */
    init {
        itemView.setOnClickListener { getActionHelper()?.jumpToUri(itemView.context, data) }
        itemView.setOnLongClickListener {
            getActionHelper()?.showThreePointMenu(this, more, true)
            true
        }
        more.setOnClickListener { getActionHelper()?.showThreePointMenu(this, more) }
    }

    override fun bindData() {
        ImageLoader.getInstance().loadImage(data.cover,
                                            cover)
        // The cover text is set together with coverLeftIconOne, and the index_card_text_video_meta
        // color resource is passed along.
        coverLeftText.setTextWithIcon(data.coverLeftTextOne,
                        data.coverLeftIconOne, AppResources4.color.index_card_text_video_meta)
        if (data.title.isNullOrBlank()) {
            title.visibility = View.GONE
        } else {
            setTextOrHide(title, data.title)
        }
        // userName shows coverRightText and is set directly, so this method never hides it.
        userName.setText(data.coverRightText)
        bindMoreButton(more)
        coverBadge.createTagParams()
                .setText(data.badge)
                .display(true)

        // The second badge appears only when rcmdReasonStyle exists with non-blank text; for
        // example, a style whose text is "  " hides it. Otherwise the badge gets the day colors as
        // fill colors, the night variants as tint colors, and bgStyle as the stroke width.
        val rcmdStyle = data.rcmdReasonStyle
        if (rcmdStyle == null || rcmdStyle.text.isNullOrBlank()) {
            coverBadge2.visibility = View.GONE
        } else {
            coverBadge2.createTagParams()
                    .setText(rcmdStyle.text)
                    .setTextFillColor(rcmdStyle.textColor)
                    .setBackgroundFillColor(rcmdStyle.bgColor)
                    .setBorderFillColor(rcmdStyle.borderColor)
                    .setTextTintColor(rcmdStyle.textColorNight)
                    .setBackgroundTintColor(rcmdStyle.bgColorNight)
                    .setBorderTintColor(rcmdStyle.borderColorNight)
                    .setStrokeWidth(rcmdStyle.bgStyle)
                    .display(true)
        }
    }
}
