/*
 * Defines the recommended-uploader card: create inflates its layout into an UpRcmdCoverHolder, and
 * viewType gives the card type. The holder shows an avatar, official icon, name, level icon and
 * three description lines, and binds a follow button through actionHelper.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.player.AppResources4.IdRes
import app.player.AppResources4.LayoutIds
import app.player.LevelIconResolver
import app.player.findView
import app.player.loadAvatar
import app.player.setIconOrHide
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.UpRcmdCoverItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.relation.widget.FollowButton

/**
 * 推荐 Up
 */
class UpRcmdCoverCard : BaseCard<UpRcmdCoverCard.UpRcmdCoverHolder, UpRcmdCoverItem>() {

    override val viewType: Int get() = CardTypes2.upRcmdCover()

    class UpRcmdCoverHolder(itemView: View) : BaseCardHolder<UpRcmdCoverItem>(itemView) {
        private val avatar: StaticImageView = findView(IdRes.avatar)
        private val officialIcon: ImageView = findView(IdRes.official)
        private val nameView: TintTextView = findView(IdRes.name)
        private val levelIcon: ImageView = findView(IdRes.level)
        private val desc1View: TintTextView = findView(IdRes.desc_1)
        private val desc2View: TintTextView = findView(IdRes.desc_2)
        private val desc3View: TintTextView = findView(IdRes.desc_3)
        private val followButton: FollowButton = findView(IdRes.follow_button)

        init {
            // A tap opens the item's link and then reports an uploader click to the tracker;
            // either step is skipped while actionHelper, or the tracker, is null.
            itemView.setOnClickListener {
                actionHelper?.jumpToUri(itemView.context, item)
                actionHelper?.getTracker()?.reportUpClick(item)
            }
        }

        override fun bindData() {
            avatar.loadAvatar(item.cover, item.coverType)
            officialIcon.setIconOrHide(item.officialIcon)
            nameView.text = item.title
            levelIcon.setImageResource(LevelIconResolver.instance.getLargeLevelIcon(item.level))
            desc1View.text = item.desc1
            desc2View.text = item.desc2
            desc3View.text = item.desc3
            // The follow target comes from param read as a number, so a null or non-numeric param
            // such as "abc" becomes 0L. The callback writes the new selected state back into
            // descButton, so a later bindData of the same item hands the updated button model to
            // bindFollowButton.
            actionHelper?.bindFollowButton(followButton, item, item.param?.toLongOrNull() ?: 0L, item.descButton, fragment) { selected ->
                item.descButton?.selected = selected
            }
        }
    }

    companion object {
        fun create(parent: ViewGroup): UpRcmdCoverHolder {
            val view = LayoutInflater.from(parent.context).inflate(LayoutIds.bili_pegasus_list_item_up_rcmd_cover, parent, false)
            return UpRcmdCoverHolder(view)
        }
    }
}
