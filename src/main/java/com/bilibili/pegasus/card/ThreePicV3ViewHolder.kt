/*
 * Binds a three-cover item for both small three-cover cards. The init block wires click,
 * long-press and more-button listeners once, and each reads the current item when it fires.
 * bindData fills three covers, the left cover text with its icon, the title, the user name and two
 * badges. bindData also writes into the item itself, so item.cover holds the first cover after a
 * bind.
 */
package com.bilibili.pegasus.card

import android.view.View
import app.R
import app.player.setTextOrHide
import app.player.setTextWithIcon
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.Tag
import com.bilibili.pegasus.api.modelv2.ThreePicV3Item
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.ad.adview.widget.FixedPopupAnchor
import tv.danmaku.bili.widget.VectorTextView

/**
 * [ThreePicV3Item] holder, shared by [SmallThreeCoverCard] and [SmallThreeCoverNewCard].
 */
class ThreePicV3ViewHolder(itemView: View) : BaseCardHolder<ThreePicV3Item>(itemView) {

    private val cover1: StaticImageView = itemView.findViewById(R.id.cover_1)
    private val cover2: StaticImageView = itemView.findViewById(R.id.cover_2)
    private val cover3: StaticImageView = itemView.findViewById(R.id.cover_3)
    private val coverLeftText: VectorTextView = itemView.findViewById(R.id.cover_left_text1)
    private val title: TintTextView = itemView.findViewById(R.id.title)
    private val userName: TintTextView = itemView.findViewById(R.id.user_name)
    private val moreAnchor: FixedPopupAnchor = itemView.findViewById(R.id.more)
    private val coverBadge: TagView = itemView.findViewById(R.id.cover_badge)
    private val coverBadge2: TagView = itemView.findViewById(R.id.cover_badge_2)


    init {
        itemView.setOnClickListener {
            actionHelper?.jumpToUri(itemView.context, item)
        }
        itemView.setOnLongClickListener {
            actionHelper?.showThreePointMenu(this, moreAnchor, true)
            return@setOnLongClickListener true
        }
        moreAnchor.setOnClickListener {
            actionHelper?.showThreePointMenu(this, moreAnchor)
        }
    }

    override fun bindData() {
        // Copies the first cover into the item's cover field on every bind, overwriting any value
        // it held.
        item.cover = item.cover1
        loadCover(cover1, item.cover1)
        loadCover(cover2, item.cover2)
        loadCover(cover3, item.cover3)
        // The left cover text is shown with its icon, using the video meta text color resource.
        coverLeftText.setTextWithIcon(
            item.coverLeftText1, item.coverLeftIcon1, R.color.index_card_text_video_meta
        )
        title.setTextOrHide(item.title)
        // Assigned directly rather than through setTextOrHide, so the view stays visible even when
        // the name is null.
        userName.text = item.name
        bindMoreButton(moreAnchor)
        // The first badge has no hiding branch and is built and displayed from coverBadge every
        // time.
        coverBadge.createTagParams().setText(item.coverBadge).display(true)
        // The second badge shows the item's tag and is hidden when the tag has no text.
        val tag: Tag? = item.coverBadge2
        if (tag == null || tag.text.isNullOrBlank()) {
            coverBadge2.visibility = View.GONE
        } else {
            // Unlike the title tag in ThreePicV1Card, this badge also sets night tint colors for
            // text, background and border alongside the day fill colors.
            coverBadge2.createTagParams()
                .setText(tag.text)
                .setTextFillColor(tag.textColor)
                .setBackgroundFillColor(tag.bgColor)
                .setBorderFillColor(tag.borderColor)
                .setTextTintColor(tag.textColorNight)
                .setBackgroundTintColor(tag.bgColorNight)
                .setBorderTintColor(tag.borderColorNight)
                .setStrokeWidth(tag.bgStyle).display(true)
        }
    }

    /**
     * Passes url straight to the shared ImageLoader instance, null included.
     */
    private fun loadCover(view: StaticImageView, url: String?) {
        ImageLoader.getInstance().loadImage(url, view)
    }

}
