/*
 * Binds a SmallCoverItem to a small-cover row: cover image, corner badge, duration, a title with
 * optional right-side count, up to three description lines, and an optional tag or button driven
 * by descButton. The row, the more anchor, the tag and the button route every tap through
 * getActionHelper. Each handler reads data at the moment of the event, not when it is set up. For
 * a "game_click" button the label comes back asynchronously from GameCardHelper.
 * GameCardBindCallback then checks that the holder still shows the same DescButton before touching
 * the button.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import bili.R
import app.player.getItemString
import app.player.setTextOrHide
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.biligame.helper.GameCardHelper
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.DescButton
import com.bilibili.pegasus.api.modelv2.SmallCoverItem
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardResources
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.ad.adview.widget.FixedPopupAnchor

class SmallCoverCard : BaseCard<SmallCoverCard.SmallCoverViewHolder, SmallCoverItem>() {
    /**
     * 获得卡片类型。该值用来确认在列表中的布局类型
     *
     * @return 卡片类型
     */
    override val viewType: Int
        get() = CardTypes2.smallCoverV1()

    class SmallCoverViewHolder(itemView: View) : BaseCardHolder<SmallCoverItem>(itemView) {
        private val cover: StaticImageView
        private val coverBadge: TagView
        private val duration: TintTextView
        private val title: TintTextView
        private val count: TintTextView
        private val desc1: TintTextView
        private val desc2: TintTextView
        private val desc3: TintTextView

        private val button: TintTextView
        private val tag: TintTextView
        private val more: FixedPopupAnchor

        init {
            cover = findView(R.id.cover)
            coverBadge = findView(R.id.cover_badge)
            duration = findView(R.id.duration)
            title = findView(R.id.title)
            count = findView(R.id.count)
            desc1 = findView(R.id.desc_1)
            desc2 = findView(R.id.desc2)
            desc3 = findView(R.id.desc3)
            button = findView(R.id.button)
            tag = findView(R.id.tag)
            more = findView(R.id.more)
            // A tap on the row opens the item's own link; nothing happens when getActionHelper
            // returns null.
            itemView.setOnClickListener { getActionHelper()?.jumpToUri(itemView.context, data as BasicIndexItem) }
            // A long press opens the same three-point menu as the more icon, anchored on it, with
            // the extra true flag; returning true consumes the press so no click follows.
            itemView.setOnLongClickListener {
                getActionHelper()?.showThreePointMenu(this@SmallCoverViewHolder, more, true)
                true
            }
            more.setOnClickListener { getActionHelper()?.showThreePointMenu(this@SmallCoverViewHolder, more) }
            // The tag and the button both call bindDescButton, but only the button also reports
            // item events.
            tag.setOnClickListener { getActionHelper()?.bindDescButton(itemView.context, data) }
            button.setOnClickListener {
                getActionHelper()?.bindDescButton(itemView.context, data)
                getActionHelper()?.reportItemEvents(data as BasicIndexItem)
            }
        }

        override fun bindData() {
            ImageLoader.getInstance().loadImage(data.cover, cover)

            coverBadge.createTagParams()
                    .setText(data.coverBadge)
                        .display(true)

            setTextOrHide(duration, data.coverLeftText1)

            title.text = data.title
            setTextOrHide(desc1, data.desc1)
            setTextOrHide(desc2, data.desc2)
            setTextOrHide(desc3, data.desc3)
            // Both views are reset on every bind so a recycled row never keeps the previous item's
            // tag or button; INVISIBLE keeps their space in the layout.
            tag.setVisibility(View.INVISIBLE)
            button.setVisibility(View.INVISIBLE)
            if (data.descButton != null) {
                // Copied into a local so the null check still holds for the smart cast inside the
                // when.
                val descButton = data.descButton
                if (descButton != null) {
                    // Type 1 uses the tag and type 2 the button. Any other type, or an unknown
                    // type-2 event, leaves both invisible.
                    when (descButton.type) {
                        1 -> {
                            button.setVisibility(View.INVISIBLE)
                            setTextOrHide(tag, descButton.text)
                        }
                        2 ->
                            when (descButton.event) {
                                "button_click" -> {
                                    button.setVisibility(View.VISIBLE)
                                    tag.setVisibility(View.INVISIBLE)

                                    // Only a null text falls back to the index_card_tag_enter
                                    // string; an empty string is shown as it is.
                                    button.text = if (descButton.text != null)
                                        descButton.text
                                    else
                                        getItemString(R.string.index_card_tag_enter)
                                }
                                "game_click" -> {
                                    // The button stays hidden until the fetched text arrives. A
                                    // null or blank param fetches nothing, so the button stays
                                    // hidden.
                                    button.setVisibility(View.INVISIBLE)
                                    tag.setVisibility(View.INVISIBLE)
                                    if (!descButton.param.isNullOrBlank()) {
                                        // The callback keeps this descButton, so a later result
                                        // can be matched against whatever the holder then shows.
                                        GameCardHelper.getInstance(itemView.context)
                                                .loadCardText(descButton.param!!,
                                                        GameCardBindCallback(descButton, this))
                                    }
                                }
                                else -> {
                                }
                            }
                        else -> {
                        }
                    }
                }
            }
            // Without right-side text the title may take two lines and the count is removed. For
            // example, titleRightText "12" limits the title to one line beside a visible count
            // reading 12.
            if (data.titleRightText.isNullOrBlank()) {
                title.maxLines = 2
                count.visibility = View.GONE
            } else {
                title.maxLines = 1
                count.text = data.titleRightText
                count.visibility = View.VISIBLE
            }

            // Only a positive titleRightPic sets the count background, mapped through
            // CardResources.TitleRightPic.backgroundOf; zero or below sets nothing.
            if (data.titleRightPic > 0) {
                count.setBackgroundResource(CardResources.TitleRightPic.backgroundOf(data.titleRightPic))
            }

            bindMoreButton(more)
        }

        // A result for a holder since rebound to another item is ignored. Otherwise shows the
        // button only if the result is for the param this button asked for and the text is not
        // blank, and keeps it hidden if not.
        internal class GameCardBindCallback(private val descButton: DescButton, private val holder: SmallCoverViewHolder) : GameCardHelper.ResultCallback {

            override fun onTextReady(param: String?, showText: String) {
                // Compared by identity (!==): after a rebind the holder holds a different
                // DescButton object, even if its fields are equal.
                if (holder.data.descButton !== descButton) return
                // The result counts only when its param equals the one requested, for example "a"
                // against "a". A blank showText hides the button rather than showing an empty
                // label.
                if (descButton.param == param && showText.isNotBlank()) {
                    holder.button.setVisibility(View.VISIBLE)
                    holder.button.setText(showText)
                } else {
                    holder.button.setVisibility(View.INVISIBLE)
                }
            }
        }
    }

    companion object {
        fun createViewHolder(parent: ViewGroup): SmallCoverViewHolder {
            // attachToRoot is false: parent only supplies layout params, and the list adds the
            // view itself.
            return SmallCoverViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.bili_pegasus_list_item_small_cover_v1, parent, false))
        }
    }
}
