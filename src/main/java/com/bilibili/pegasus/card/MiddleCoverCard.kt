/*
 * Shows the middle cover V1 card. Its holder wires click, long-click and more-button handlers once
 * in init, then picks one of two cover layouts from item.ratio on each bind. The handlers read
 * item when they fire, so they act on whatever item was bound last. Bind order is title, cover
 * branch, description, more button, badge, then the four cover texts.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.player.AppResources4.IdRes
import app.player.AppResources4.LayoutIds
import app.player.findView
import app.player.setTextOrHide
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.MiddleCoverItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2

class MiddleCoverCard : BaseCard<MiddleCoverCard.MiddleCoverViewHolder, MiddleCoverItem>() {

    override val viewType: Int get() {
        return CardTypes2.middleCoverV1()
    }

    companion object {
        fun createViewHolder(parent: ViewGroup): MiddleCoverViewHolder {
            return MiddleCoverViewHolder(LayoutInflater.from(parent.context).inflate(LayoutIds.bili_pegasus_list_item_middle_cover_v1, parent, false))
        }
    }

    class MiddleCoverViewHolder(itemView: View) : BaseCardHolder<MiddleCoverItem>(itemView) {
        private val moreView: View = findView(IdRes.more)
        private val titleView: TextView = findView(IdRes.title)
        private val coverView: ImageView = findView(IdRes.cover)
        private val specialCoverView: ImageView = findView(IdRes.special_cover)
        private val descView: TextView = findView(IdRes.desc)
        private val badgeView: TagView = findView(IdRes.badge)
        private val coverInfo1View: TintTextView = findView(IdRes.cover_info1)
        private val coverInfo2View: TintTextView = findView(IdRes.cover_info2)
        private val coverInfo3View: TintTextView = findView(IdRes.cover_info3)
        private val coverUpNameView: TintTextView = findView(IdRes.cover_up_name)

        init {
            // actionHelper is optional; while it is null, clicks do nothing.
            itemView.setOnClickListener { actionHelper?.jumpToUri(itemView.context, item) }
            // A long press opens the same menu as the more button, anchored to moreView but with
            // the extra true flag. It returns true so the press is consumed.
            itemView.setOnLongClickListener {
                actionHelper?.showThreePointMenu(this@MiddleCoverViewHolder, moreView, true)
                true
            }
            moreView.setOnClickListener {
                actionHelper?.showThreePointMenu(this@MiddleCoverViewHolder, moreView)
            }
        }

        override fun bindData() {
            titleView.text = item.title
            // Ratio 27 shows specialCoverView with a one-line title and no description. Any other
            // ratio shows coverView, two title lines and the description. Both branches set each
            // of these views, so a holder last bound with the other ratio is fully switched.
            when (item.ratio) {
                27 -> {
                    titleView.maxLines = 1
                    coverView.visibility = View.GONE
                    specialCoverView.visibility = View.VISIBLE
                    ImageLoader.getInstance().loadImage(item.cover, specialCoverView)
                    descView.visibility = View.GONE
                }
                else -> {
                    titleView.maxLines = 2
                    specialCoverView.visibility = View.GONE
                    coverView.visibility = View.VISIBLE
                    ImageLoader.getInstance().loadImage(item.cover, coverView)
                    descView.visibility = View.VISIBLE
                }
            }
            // The description text is set even when the ratio 27 branch has hidden the view.
            descView.text = item.desc
            bindMoreButton(moreView)
            // The badge gets item.badge directly; this item has no style object, so no colors are
            // set.
            badgeView.createTagParams()
                    .setText(item.badge)
                    .display(true)
            coverInfo1View.setTextOrHide(item.coverLeftTextOne)
            coverInfo2View.setTextOrHide(item.coverLeftTextTwo)
            coverInfo3View.setTextOrHide(item.coverLeftTextThree)
            coverUpNameView.setTextOrHide(item.coverRightText)
        }
    }

}
