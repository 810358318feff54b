/*
 * Shows one OnePicV1Item as a large-cover card with a cover image, an avatar row and a tagged
 * title. The companion's createHolder inflates the layout into a LargeCoverDynamicHolder. The
 * holder looks up its child views once, wires its click listeners in init and refills every view
 * from the item in bindData on each bind. Clicks are forwarded to getActionHelper(), and when that
 * returns null the ?. call does nothing. The title is drawn by bindTag, which adds a styled tag
 * span only when topRcmdReasonStyle carries text.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import app.player.AppResources4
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
import com.bilibili.pegasus.api.modelv2.OnePicV1Item
import com.bilibili.pegasus.api.modelv2.Tag
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2

import com.bilibili.ad.adview.widget.FixedPopupAnchor
import tv.danmaku.bili.widget.VectorTextView

class LargeCoverDynamicCard : BaseCard<LargeCoverDynamicCard.LargeCoverDynamicHolder, OnePicV1Item>() {

    companion object {

        /**
         * Inflates with attachToRoot false, so the root view gets layout params resolved against
         * parent while attaching it is left to the caller.
         */
        fun createHolder(parent: ViewGroup): LargeCoverDynamicHolder {
            return LargeCoverDynamicHolder(
                    LayoutInflater.from(parent.context).inflate(
                            AppResources4.layout.bili_card_v2_large_cover_dynamic_item,
                            parent, false))
        }
    }

    override val viewType: Int get() = CardTypes2.largeCoverV5()

    class LargeCoverDynamicHolder(itemView: View) : BaseCardHolder<OnePicV1Item>(itemView) {

        // Every lookup runs once per holder, and the properties are non-null types, so a layout
        // that lacks any of these ids fails here at construction rather than at bind time.
        private val coverImage: StaticImageView = itemView.findViewById(AppResources4.id.cover)
        private val coverLeftText1: VectorTextView = itemView.findViewById(AppResources4.id.cover_left_text1)
        private val coverLeftText2: VectorTextView = itemView.findViewById(AppResources4.id.cover_left_text2)
        private val coverRightText: TagTintTextView = itemView.findViewById(AppResources4.id.cover_right_text)

        private val desc: TagTintTextView = itemView.findViewById(AppResources4.id.desc)

        private val descAvatar: StaticImageView = itemView.findViewById(AppResources4.id.desc_avatar)
        private val descOfficial: ImageView = itemView.findViewById(AppResources4.id.desc_official)
        private val descTitle: TintTextView = itemView.findViewById(AppResources4.id.desc_title)
        private val descSubtitle: TintTextView = itemView.findViewById(AppResources4.id.desc_subtitle)
        private val descTag: TintTextView = itemView.findViewById(AppResources4.id.desc_tag)
        private val more: FixedPopupAnchor = itemView.findViewById(AppResources4.id.more)
        private val coverBadge: TagView = itemView.findViewById(AppResources4.id.cover_badge)

        // Listeners are set once per holder. Each one calls data when clicked, so it acts on
        // whichever item was bound last.
        init {
            descTag.setOnClickListener { getActionHelper()?.bindDescButton(itemView.context, data) }
            itemView.setOnClickListener { getActionHelper()?.jumpToUri(itemView.context, data) }
            itemView.setOnLongClickListener {
                // Long press and the more button open the same menu anchored at more, but only the
                // long-press path passes the extra true argument; returning true consumes the long
                // press.
                getActionHelper()?.showThreePointMenu(this, more, true)
                true
            }
            more.setOnClickListener { getActionHelper()?.showThreePointMenu(this, more) }
        }

        override fun bindData() {
            ImageLoader.getInstance().loadImage(data.cover,
                                                coverImage)
            setTextOrHide(coverLeftText1, data.coverLeftTextOne)
            setTextOrHide(coverLeftText2, data.coverLeftTextTwo)
            descAvatar.loadAvatar(data.avatar?.cover,
                                  data.avatar?.type)
            // Avatar and name are clickable only when the avatar has a non-blank uri. The == true
            // comparison turns a null avatar or a null uri into false, so avatar = null leaves
            // both without a click action.
            descAvatar.setClickCallback(data.avatar?.uri?.isNotBlank() == true) {
                getActionHelper()?.bindAvatar(
                        it.context,
                        data,
                )
            }
            descTitle.setClickCallback(data.avatar?.uri?.isNotBlank() == true) {
                getActionHelper()?.bindAvatar(
                        it.context,
                        data,
                )
            }
            descOfficial.setIconOrHide(data.officialIcon)
            // Mind the mapping: descTitle shows descOne, while the item's title goes to the desc
            // view through bindTag.
            setTextOrHide(descTitle, data.descOne)
            setTextOrHide(descSubtitle, data.descTwo)
            bindTag(desc, data.title, data.topRcmdReasonStyle)
            coverRightText.setTagText(
                    data.coverRightText,
                    data.coverRightBackgroundColor,
            )
            bindMoreButton(more)
            // A null descButton passes null text to setTextOrHide.
            data.descButton.let {
                setTextOrHide(descTag, it?.text)
            }
            // The badge params are created afresh on each bind with data.coverBadge as text.
            coverBadge.createTagParams()
                    .setText(data.coverBadge)
                    .display(true)
        }

        // Picks one of three renderings. Null or blank text hides the view. Text with a null tag,
        // or with a tag whose text is blank, goes to setTextOrHide as plain text; for example,
        // text = "A" with tag.text = "" takes this path. Otherwise a tag span is built with text
        // as the pending text, plus the tag's text, its fill, background and border colors, and
        // bgStyle as the stroke width.
        private fun bindTag(v: TagTintTextView, text: String?, tag: Tag?) {
            if (text.isNullOrBlank()) {
                v.visibility = View.GONE
            } else {
                if (tag == null || tag.text.isNullOrBlank()) {
                    setTextOrHide(v, text)
                } else {
                    v.createTagSpan().setPendingText(
                            text
                    ).setText(
                            tag.text
                    ).setTextFillColor(
                            tag.textColor
                    ).setBackgroundFillColor(
                            tag.bgColor
                    ).setBorderFillColor(
                            tag.borderColor
                    ).setStrokeWidth(
                            tag.bgStyle
                    ).display(true)
                }
            }
        }
    }
}
