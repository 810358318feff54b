/*
 * Shows one small-cover feed card. Each child view is found lazily on first access and then
 * cached, and init wires the listeners. A tap opens the item's URI with jumpToUri rather than
 * handleCardClick. A long press or the more button opens the three-point menu anchored on mMore.
 * bindData fills the cover, the overlay texts, the title and the optional recommend-reason tag
 * from the currently bound SmallCoverCV2Item.
 */
package com.bilibili.pegasus.card

import android.view.View
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.app.comm.list.widget.tag.tagtinttext.TagTintTextView
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.SmallCoverCV2Item
import com.bilibili.pegasus.card.base.BaseCardHolder
import common.R
import app.player.findView
import app.player.setTextOrHide
import app.player.setTextWithIcon
import com.bilibili.ad.adview.widget.FixedPopupAnchor
import tv.danmaku.bili.widget.VectorTextView

open class SmallCoverCV2Holder(itemView: View) : BaseCardHolder<SmallCoverCV2Item>(itemView) {

    /**
     * LazyThreadSafetyMode.NONE drops the lock, so these delegates assume they are only touched
     * from one thread. The first access runs findView and later accesses return the cached view.
     */
    private val mCover by lazy(LazyThreadSafetyMode.NONE) { findView<StaticImageView>(R.id.cover) }
    private val mCount by lazy(LazyThreadSafetyMode.NONE) { findView<TintTextView>(R.id.count) }
    private val mCoverLeftText1 by lazy(LazyThreadSafetyMode.NONE) { findView<VectorTextView>(R.id.cover_left_text1) }
    private val mCoverLeftText2 by lazy(LazyThreadSafetyMode.NONE) { findView<VectorTextView>(R.id.cover_left_text2) }
    private val mCoverRightText by lazy(LazyThreadSafetyMode.NONE) { findView<TagTintTextView>(R.id.cover_right_text) }
    private val mTitle by lazy(LazyThreadSafetyMode.NONE) { findView<TintTextView>(R.id.title) }
    private val mRecommendReason by lazy(LazyThreadSafetyMode.NONE) { findView<TagView>(R.id.recommend_reason) }
    private val mMore by lazy(LazyThreadSafetyMode.NONE) { findView<FixedPopupAnchor>(R.id.more) }

    init {
        itemView.setOnClickListener {
            getActionHelper()?.jumpToUri(itemView.context, data)
        }
        itemView.setOnLongClickListener {
            getActionHelper()?.showThreePointMenu(this, mMore, true)
            return@setOnLongClickListener true
        }
        // Using mMore here forces its lazy lookup during construction, while the other views are
        // resolved on the first bindData.
        mMore.setOnClickListener {
            getActionHelper()?.showThreePointMenu(this, mMore)
        }
    }

    override fun bindData() {
        ImageLoader.getInstance().loadImage(data.cover, mCover)
        mCoverLeftText1.setTextWithIcon(data.coverLeftText1, data.coverLeftIcon1, R.color.index_card_text_video_meta)
        mCoverLeftText2.setTextWithIcon(data.coverLeftText2, data.coverLeftIcon2, R.color.index_card_text_video_meta)
        mCoverRightText.setTextOrHide(data.coverRightText)
        // The count view shows the item's top-right cover text.
        mCount.setTextOrHide(data.coverRightTopText)
        // The title is assigned directly with no hide check, so a null title empties the text.
        mTitle.text = data.title
        // The recommend reason tag is only shown when its style carries non-blank text
        val rcmdReasonStyle = data.rcmdReasonStyle
        if (rcmdReasonStyle != null) {
            if (!rcmdReasonStyle.text.isNullOrBlank()) {
                // The fill colors are the day colors and the tint colors are their night
                // counterparts. The stroke width comes from bgStyle. Text of only spaces counts as
                // blank, so the tag takes the GONE branch instead.
                mRecommendReason.createTagParams()
                    .setText(rcmdReasonStyle.text)
                    .setTextFillColor(rcmdReasonStyle.textColor)
                    .setBackgroundFillColor(rcmdReasonStyle.bgColor)
                    .setBorderFillColor(rcmdReasonStyle.borderColor)
                    .setTextTintColor(rcmdReasonStyle.textColorNight)
                    .setBackgroundTintColor(rcmdReasonStyle.bgColorNight)
                    .setBorderTintColor(rcmdReasonStyle.borderColorNight)
                    .setStrokeWidth(rcmdReasonStyle.bgStyle)
                    .display(true)
            } else {
                // The tag is hidden on every bind where it does not apply, so a tag shown for an
                // earlier item in this holder does not stay visible.
                mRecommendReason.visibility = View.GONE
            }
        } else {
            // A missing style hides the tag exactly as blank text does.
            mRecommendReason.visibility = View.GONE
        }
        // The more button is bound last, after all the content views are filled.
        bindMoreButton(mMore)
    }
}
