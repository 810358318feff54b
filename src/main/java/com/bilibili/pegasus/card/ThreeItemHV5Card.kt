/*
 * The companion create inflates the card layout without attaching it to the parent and wraps it in
 * ThreeItemHV5ViewHolder. The holder looks up its views once, and bindData first fills the top
 * title, view-more, cover text and both descriptions with setTextOrHide. It then loads up to three
 * cover URLs and sets the title, either as a tag span when a recommendation reason has text or as
 * plain text. Clicking the image and text area opens the card's own target, while the view-more
 * button opens moreUri with the whole item passed along.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.player.AppResources4.IdRes
import app.player.AppResources4.LayoutIds
import app.player.findView
import app.player.setTextOrHide
import com.bilibili.app.comm.list.widget.tag.tagtinttext.TagTintTextView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.ThreeItemHV5Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes
import com.bilibili.pegasus.card.base.CardTypes2

/**
 * Card with three horizontal covers, a title with an optional
 * recommendation tag, two descriptions and a view-more button
 */
class ThreeItemHV5Card : BaseCard<ThreeItemHV5Card.ThreeItemHV5ViewHolder, ThreeItemHV5Item>() {
    override val viewType: Int get() = CardTypes2.threeItemHV5()

    class ThreeItemHV5ViewHolder(itemView: View) : BaseCardHolder<ThreeItemHV5Item>(itemView) {

        // Click target for the card body as a whole; the covers and texts sit inside it.
        private val imageTxtLayout: RelativeLayout = findView(this, IdRes.image_txt_layout)
        private val viewMoreView: TintTextView = findView(this, IdRes.view_more)
        private val topLeftTitleView: TintTextView = findView(this, IdRes.top_left_title)
        private val cover1Image: StaticImageView = findView(this, IdRes.cover1)
        private val cover2Image: StaticImageView = findView(this, IdRes.cover2)
        private val cover3Image: StaticImageView = findView(this, IdRes.cover3)
        private val coverRightTextView: TintTextView = findView(this, IdRes.cover_right_text)
        private val titleTagView: TagTintTextView = findView(this, IdRes.title)
        private val desc1View: TintTextView = findView(this, IdRes.desc1)
        private val desc2View: TintTextView = findView(this, IdRes.desc2)

        init {
            // The listeners are set once and read data when clicked, so after a rebind they
            // act on the current item.
            imageTxtLayout.setOnClickListener {
                getActionHelper()?.jumpToUri(itemView.context, data)
            }
            viewMoreView.setOnClickListener {
                // Unlike the body click, this passes moreUri explicitly along with two fixed
                // strings and the item.
                getActionHelper()?.jumpWithUriDefaults(itemView.context, "button_click", "button", data.moreUri, data)
            }
        }

        override fun bindData() {
            setTextOrHide(topLeftTitleView, data.topLeftTitle)
            setTextOrHide(viewMoreView, data.moreText)
            setTextOrHide(coverRightTextView, data.coverRightText)
            setTextOrHide(desc1View, data.desc1)
            setTextOrHide(desc2View, data.desc2)
            // Covers and title are bound only inside this block, after all the plain text views
            // are set.
            data.covers?.let {
                // Each slot is cleared with a null URL first, so a list shorter than three leaves
                // no image from an earlier bind; for example two URLs fill cover1 and cover2 and
                // leave cover3 empty.
                ImageLoader.getInstance().loadImage(null as String?, cover1Image)
                ImageLoader.getInstance().loadImage(null as String?, cover2Image)
                ImageLoader.getInstance().loadImage(null as String?, cover3Image)
                if (it.size > 0) {
                    ImageLoader.getInstance().loadImage(it[0], cover1Image)
                }
                if (it.size > 1) {
                    ImageLoader.getInstance().loadImage(it[1], cover2Image)
                }
                if (it.size > 2) {
                    ImageLoader.getInstance().loadImage(it[2], cover3Image)
                }
                // A reason with non-blank text draws the title with a tag span built from the
                // reason's text, colors and bgStyle; a null reason or blank text falls through to
                // the plain title.
                data.rcmdReason?.let {
                    if (!it.text.isNullOrBlank()) {
                        titleTagView.createTagSpan()
                                .setPendingText(data.title)
                                .setText(it.text)
                                .setTextFillColor(it.textColor)
                                .setBackgroundFillColor(it.bgColor)
                                .setBorderFillColor(it.borderColor)
                                .setStrokeWidth(it.bgStyle)
                                .display(true)
                        // Returns from bindData itself, which skips the plain-title fallback
                        // below; nothing else follows it.
                        return
                    }
                }

                // Plain title path, hidden or shown by setTextOrHide like the other texts.
                setTextOrHide(titleTagView, data.title)
            }
        }
    }

    companion object {
        /**
         * The parent is passed so the inflated root gets its layout params, while attachToRoot
         * false leaves adding the view to the list that owns the holder.
         */
        fun create(parent: ViewGroup): ThreeItemHV5ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(
                    LayoutIds.bili_pegasus_list_item_three_item_h_v5,
                    parent,
                    false
            )
            return ThreeItemHV5ViewHolder(view)
        }
    }
}
