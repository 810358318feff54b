/*
 * Binds a three-cover card item to its row. The companion's createHolder inflates the layout and
 * builds ThreePicV1ViewHolder, whose init wires the click, long-press, more-button and desc-tag
 * listeners once. bindData then fills the covers, title, author line and badges for the current
 * item. Each listener reads item when it fires, not when it is wired, so it follows whatever item
 * was bound last. All actions go through actionHelper and do nothing while it is null.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.R
import app.player.loadAvatar
import app.player.setClickCallback
import app.player.setIconOrHide
import app.player.setTagText
import app.player.setTextOrHide
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.app.comm.list.widget.tag.tagtinttext.TagTintTextView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.Tag
import com.bilibili.pegasus.api.modelv2.ThreePicV1Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.ad.adview.widget.FixedPopupAnchor
import tv.danmaku.bili.widget.VectorTextView

/**
 * [ThreePicV1Item] associated card.
 * Equal to cardType [CardTypes2.threePicV1()]
 */
class ThreePicV1Card : BaseCard<ThreePicV1Card.ThreePicV1ViewHolder, ThreePicV1Item>() {
    override val viewType: Int get() {
        return CardTypes2.threePicV1()
    }

    class ThreePicV1ViewHolder(itemView: View) : BaseCardHolder<ThreePicV1Item>(itemView) {

        private val desc: TagTintTextView = itemView.findViewById(R.id.desc)
        private val coverRightText: TagTintTextView = itemView.findViewById(R.id.cover_right_text)
        private val titleLeftText1: VectorTextView = itemView.findViewById(R.id.title_left_text_1)
        private val titleLeftText2: VectorTextView = itemView.findViewById(R.id.title_left_text_2)

        /**
         * The three cover slots, matched by position to the item's covers list in bindData; the
         * layout must supply all three ids.
         */
        private val covers = arrayOf(
            itemView.findViewById<StaticImageView>(R.id.cover1),
            itemView.findViewById<StaticImageView>(R.id.cover2),
            itemView.findViewById<StaticImageView>(R.id.cover3)
        )

        private val descAvatar: StaticImageView = itemView.findViewById(R.id.desc_avatar)
        private val descOfficial: ImageView = itemView.findViewById(R.id.desc_official)
        private val descTitle: TintTextView = itemView.findViewById(R.id.desc_title)
        private val descSubtitle: TintTextView = itemView.findViewById(R.id.desc_subtitle)
        private val descTag: TintTextView = itemView.findViewById(R.id.desc_tag)
        private val moreAnchor: FixedPopupAnchor = itemView.findViewById(R.id.more)
        private val coverBadge: TagView = itemView.findViewById(R.id.cover_badge)

        init {
            descTag.setOnClickListener {
                actionHelper?.bindDescButton(itemView.context, item)
            }
            itemView.setOnClickListener {
                actionHelper?.jumpToUri(itemView.context, item)
            }
            // Long press opens the same menu as the more button but passes true; returning true
            // consumes the gesture, so the item click does not fire as well.
            itemView.setOnLongClickListener {
                actionHelper?.showThreePointMenu(this, moreAnchor, true)
                return@setOnLongClickListener true
            }
            moreAnchor.setOnClickListener {
                actionHelper?.showThreePointMenu(this, moreAnchor)
            }
        }

        override fun bindData() {
            // Each slot takes the url at its own index. With two covers the third view is given a
            // null url, and a null list gives null to all three.
            covers.forEachIndexed { index, view ->
                ImageLoader
                    .getInstance()
                    .loadImage(item.covers?.getOrNull(index), view)
            }

            titleLeftText1.setTextOrHide(item.titleLeftText1)
            titleLeftText2.setTextOrHide(item.titleLeftText2)

            // Cover and type both become null when avatar is null.
            descAvatar.loadAvatar(item.avatar?.cover, item.avatar?.type)
            // The avatar and the title are clickable only when avatar.uri is non-blank; a null
            // avatar or a null uri evaluates to false.
            descAvatar.setClickCallback(item.avatar?.uri?.isNotBlank() == true) { actionHelper?.bindAvatar(it.context,item) }
            descTitle.setClickCallback(item.avatar?.uri?.isNotBlank() == true) { actionHelper?.bindAvatar(it.context,item)}
            descOfficial.setIconOrHide(item.officialIcon)
            descTitle.setTextOrHide(item.desc1)
            descSubtitle.setTextOrHide(item.desc2)

            // The main title is drawn into the view named desc, together with the recommend-reason
            // tag from topRcmdReasonStyle.
            bindTitleTag(desc, item.title, item.topRcmdReasonStyle)
            coverRightText.setTagText(item.coverRightText, item.coverRightBackgroundColor)
            bindMoreButton(moreAnchor)
            descTag.setTextOrHide(item.descTag?.text)
            // The badge is built and displayed on every bind, even when coverBadge is null.
            coverBadge.createTagParams().setText(item.coverBadge).display(true)
        }

        /**
         * Chooses one of three renderings. A null or blank title hides the view. A title whose tag
         * is null or has blank text is set as plain text. Otherwise the tag's text, fill,
         * background and border colors, and bgStyle as stroke width, are built into a span with
         * the title as pending text. For example, titleText "abc" with tag.text " " takes the
         * plain-text branch.
         */
        private fun bindTitleTag(title: TagTintTextView, titleText: String?, tag: Tag?) {
            when {
                titleText.isNullOrBlank() -> title.visibility = View.GONE
                tag == null || tag.text.isNullOrBlank() -> title.setTextOrHide(titleText)
                else -> {
                    title.createTagSpan()
                        .setPendingText(titleText)
                        .setText(tag.text)
                        .setTextFillColor(tag.textColor)
                        .setBackgroundFillColor(tag.bgColor)
                        .setBorderFillColor(tag.borderColor)
                        .setStrokeWidth(tag.bgStyle)
                        .display(true)
                }
            }
        }
    }

    companion object {

        /**
         * attachToRoot is false, so parent only supplies layout params and the caller adds the
         * view.
         */
        fun createHolder(parent: ViewGroup): ThreePicV1ViewHolder {
            return LayoutInflater.from(parent.context)
                .inflate(R.layout.bili_card_v2_three_cover_h_v4_item, parent, false)
                .let { ThreePicV1ViewHolder(it) }
        }
    }
}
