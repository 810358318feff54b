/*
 * Defines a small-cover card whose holder fills a cover image, duration tag, count, title,
 * description, recommend-reason tag, recommend bar and more button from a SmallCoverCV1Item. The
 * companion create inflates the row. bindData runs for each bound item to refresh the views, while
 * the click listeners are set once in init and read the current item when tapped. Taps go to
 * actionHelper: the row jumps to the item, a long press and the more button open the three-point
 * menu, and the bar jumps using the V2 reason's event and uri.
 */
package com.bilibili.pegasus.card

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.SmallCoverCV1Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2
import com.bilibili.pegasus.card.components.RecommendBar
import common.R
import app.player.findView
import app.player.parseColorOrZero
import app.player.setTextOrHide
import com.bilibili.ad.adview.widget.FixedPopupAnchor

class SmallCoverCV1Binder : BaseCard<SmallCoverCV1Binder.SmallCoverCV1Holder, SmallCoverCV1Item>() {
    companion object {
        fun create(parent: ViewGroup): SmallCoverCV1Holder {
            return SmallCoverCV1Holder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.bili_pegasus_list_item_small_cover_c_v1,
                    parent, false
                )
            )
        }
    }

    override val viewType: Int get() {
        return CardTypes2.smallCoverCV1Binder()
    }

    class SmallCoverCV1Holder(itemView: View) : BaseCardHolder<SmallCoverCV1Item>(itemView) {
        /**
         * NONE mode skips locking, so lookups must stay on one thread. mMore and mRecommendBar are
         * first resolved in init, and the other views on the first bindData.
         */
        private val mCover by lazy(LazyThreadSafetyMode.NONE) {
            findView<StaticImageView>(R.id.cover)
        }
        private val mCount by lazy(LazyThreadSafetyMode.NONE) {
            findView<TintTextView>(R.id.count)
        }
        private val mDuration by lazy(LazyThreadSafetyMode.NONE) {
            findView<TagView>(R.id.duration)
        }
        private val mTitle by lazy(LazyThreadSafetyMode.NONE) {
            findView<TintTextView>(R.id.title)
        }
        private val mDesc by lazy(LazyThreadSafetyMode.NONE) {
            findView<TintTextView>(R.id.desc)
        }
        private val mRecommendReason by lazy(LazyThreadSafetyMode.NONE) {
            findView<TagView>(R.id.recommend_reason)
        }
        private val mRecommendBar by lazy(LazyThreadSafetyMode.NONE) {
            findView<RecommendBar>(R.id.recommend_bar)
        }
        private val mMore by lazy(LazyThreadSafetyMode.NONE) {
            findView<FixedPopupAnchor>(R.id.more)
        }

        override fun bindData() {
            ImageLoader.getInstance().loadImage(
                item.cover,
                mCover
            )
            // The duration tag is shown unconditionally here, unlike the count and description,
            // which go through setTextOrHide.
            mDuration.createTagParams().setText(item.coverLeftText1).display(true)
            mCount.setTextOrHide(item.coverRightTopText)

            mTitle.text = item.title
            mDesc.setTextOrHide(item.rightDesc1)

            // A null style or blank text hides the tag; for example, text "  " gives GONE.
            if (item.rcmdReasonStyle == null || item.rcmdReasonStyle?.text.isNullOrBlank()) {
                mRecommendReason.visibility = View.GONE
            } else {
                // The style's fields feed the tag builder, with bgStyle passed as the stroke
                // width.
                item.rcmdReasonStyle?.apply {
                    mRecommendReason.createTagParams()
                        .setText(text)
                        .setTextFillColor(textColor)
                        .setBackgroundFillColor(bgColor)
                        .setBorderFillColor(borderColor)
                        .setStrokeWidth(bgStyle)
                        .display(true)
                }
            }
            // The bar follows the same rule but sets VISIBLE explicitly, so a recycled holder that
            // hid it for an earlier item shows it again.
            if (item.rcmdReasonStyleV2 == null || item.rcmdReasonStyleV2?.text.isNullOrBlank()) {
                mRecommendBar.visibility = View.GONE
            } else {
                item.rcmdReasonStyleV2?.apply {
                    // Colour strings are parsed with parseColorOrZero before use, while bgStyle
                    // and rightIconType pass through unchanged.
                    mRecommendBar.setStyle(
                        bgColor.parseColorOrZero(),
                        borderColor.parseColorOrZero(),
                        bgStyle,
                        rightIconType
                    )
                    mRecommendBar.setLeftIcon(iconUrl)
                    mRecommendBar.setRecommendReason(text)
                    mRecommendBar.setRecommendReasonColor(textColor.parseColorOrZero())
                    mRecommendBar.visibility = View.VISIBLE
                }
            }

            bindMoreButton(mMore)
        }

        init {
            itemView.setOnClickListener {
                actionHelper?.jumpToUri(itemView.context, item)
            }

            // Returning true consumes the long press. The extra true argument is one the plain
            // more-button tap leaves out.
            itemView.setOnLongClickListener {
                actionHelper?.showThreePointMenu(this, mMore, true)
                true
            }

            mMore.setOnClickListener {
                actionHelper?.showThreePointMenu(this, mMore)
            }
            // rcmdReasonStyleV2 is read at tap time; if it is null, event, eventV2 and uri are all
            // null and only the item carries information.
            mRecommendBar.setOnClickListener {
                actionHelper?.jumpWithUriDefaults(
                    itemView.context,
                    item.rcmdReasonStyleV2?.event,
                    item.rcmdReasonStyleV2?.eventV2,
                    item.rcmdReasonStyleV2?.uri,
                    item
                )
            }
        }
    }
}
