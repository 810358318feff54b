/*
 * Shows one large-cover feed card. The constructor looks up each child view once and wires clicks
 * to the action helper, and bindData copies the current LargeCoverV3Item into those views. A tap
 * on the card or the cover goes to handleCardClick. A long press or the more button opens the
 * three-point menu anchored on `more`. An avatar tap hands the item to bindAvatar. Each listener
 * reads `data` only when it fires, so it acts on the item bound last, not on any item present at
 * construction.
 */
package com.bilibili.pegasus.card

import android.view.View
import android.widget.ImageView
import com.bilibili.app.comm.list.widget.image.TMCoverImageView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.pegasus.api.modelv2.LargeCoverV3Item
import com.bilibili.pegasus.card.base.BaseCardHolder
import app.player.CoverImageLoader
import common.R
import app.player.findView
import app.player.setIconOrHide
import app.player.setTextOrHide
import app.player.setTextWithIcon
import com.bilibili.ad.adview.widget.FixedPopupAnchor
import tv.danmaku.bili.widget.VectorTextView

open class LargeCoverCardHolder(itemView: View) : BaseCardHolder<LargeCoverV3Item>(itemView) {

    private var cover: TMCoverImageView
    private val coverLeftText1: VectorTextView
    private val coverLeftText2: VectorTextView
    private val coverRightText: VectorTextView
    private val descAvatar: StaticImageView
    private val descOfficial: ImageView
    /**
     * The more view is both a click target and the anchor the three-point menu is positioned
     * against.
     */
    private val more: FixedPopupAnchor

    init {
        cover = findView<TMCoverImageView>(R.id.cover)
        coverLeftText1 = findView<VectorTextView>(R.id.cover_left_text_1)
        coverLeftText2 = findView<VectorTextView>(R.id.cover_left_text_2)
        coverRightText = findView<VectorTextView>(R.id.cover_right_text)
        descAvatar = findView<StaticImageView>(R.id.desc_avatar)
        descOfficial = findView<ImageView>(R.id.desc_official)
        more = findView<FixedPopupAnchor>(R.id.more)
        // If getActionHelper() returns null, the safe call skips the action and the tap does
        // nothing.
        itemView.setOnClickListener { getActionHelper()?.handleCardClick(this) }
        itemView.setOnLongClickListener {
            getActionHelper()?.showThreePointMenu(this, more, true)
            // Returning true consumes the long press, so no ordinary click follows the menu.
            return@setOnLongClickListener true
        }
        more.setOnClickListener { getActionHelper()?.showThreePointMenu(this, more) }
        cover.setOnClickListener {
            getActionHelper()?.handleCardClick(this)
        }
        descAvatar.setOnClickListener {
            getActionHelper()?.bindAvatar(it?.context, data)
        }
    }

    override fun bindData() {
        coverLeftText1.setTextWithIcon(data.coverLeftText1, data.coverLeftIcon1, R.color.index_card_text_video_meta)
        coverLeftText2.setTextWithIcon(data.coverLeftText2, data.coverLeftIcon2, R.color.index_card_text_video_meta)
        coverRightText.setTextOrHide(data.coverRightTime)
        val avatar = data.avatar
        // When the item has no avatar, the safe call passes a null cover to the loader.
        ImageLoader.getInstance().loadImage(avatar?.cover, descAvatar)
        descOfficial.setIconOrHide(data.officialIcon)
        bindMoreButton(more)
        // Both the animated and the static cover are passed, and CoverImageLoader chooses which
        // one to show.
        CoverImageLoader.setCoverImage(cover, data.coverGif, data.cover)
    }
}
