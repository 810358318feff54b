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
import common.findView
import common.setTextOrHide
import common.setTextWithIcon
import tv.danmaku.bili.widget.FixedPopupAnchor
import tv.danmaku.bili.widget.VectorTextView

open class SmallCoverCV2Holder(itemView: View) : BaseCardHolder<SmallCoverCV2Item>(itemView) {

    /**
     * Views are looked up on first use. NONE skips locking, so these must only be read on one
     * thread.
     */
    private val mCover by lazy(LazyThreadSafetyMode.NONE) { findView<StaticImageView>(R.id.cover) }
    private val mCount by lazy(LazyThreadSafetyMode.NONE) { findView<TintTextView>(R.id.count) }
    private val mCoverLeftText1 by lazy(LazyThreadSafetyMode.NONE) { findView<VectorTextView>(R.id.cover_left_text1) }
    private val mCoverLeftText2 by lazy(LazyThreadSafetyMode.NONE) { findView<VectorTextView>(R.id.cover_left_text2) }
    private val mCoverRightText by lazy(LazyThreadSafetyMode.NONE) { findView<TagTintTextView>(R.id.cover_right_text) }
    private val mTitle by lazy(LazyThreadSafetyMode.NONE) { findView<TintTextView>(R.id.title) }
    private val mRecommendReason by lazy(LazyThreadSafetyMode.NONE) { findView<TagView>(R.id.recommend_reason) }
    private val mMore by lazy(LazyThreadSafetyMode.NONE) { findView<FixedPopupAnchor>(R.id.more) }

    /**
     * Touching mMore here forces its lookup while the holder is built.
     */
    init {
        itemView.setOnClickListener {
            getCardCallback()?.handleItemClick(
                itemView.context,
                getData(),
                goTo = getData().goTo,
                id = (getData().args?.aid ?: 0L).toString()
            )
        }
        // Returning true consumes the long press, so the item click above does not also fire.
        itemView.setOnLongClickListener {
            getCardCallback()?.showThreePointMenu(this, mMore, true)
            return@setOnLongClickListener true
        }
        mMore.setOnClickListener {
            getCardCallback()?.showThreePointMenu(this, mMore)
        }
    }

    override fun bindData() {
        ImageLoader.getInstance().loadImage(getData().cover, mCover)
        mCoverLeftText1.setTextWithIcon(getData().coverLeftText1, getData().coverLeftIcon1, R.color.index_card_text_video_meta)
        mCoverLeftText2.setTextWithIcon(getData().coverLeftText2, getData().coverLeftIcon2, R.color.index_card_text_video_meta)
        mCoverRightText.setTextOrHide(getData().coverRightText)
        mCount.setTextOrHide(getData().coverRightTopText)
        // Assigned directly, not hidden, so a null title simply clears the text.
        mTitle.text = getData().title
        // The recommend reason tag is only shown when its style carries non-blank text
        val rcmdReasonStyle = getData().rcmdReasonStyle
        if (rcmdReasonStyle != null) {
            if (!rcmdReasonStyle.text.isNullOrBlank()) {
                mRecommendReason.tagBuilder()
                    .setText(rcmdReasonStyle.text)
                    .setTextColor(rcmdReasonStyle.textColor)
                    .setBackgroundColor(rcmdReasonStyle.bgColor)
                    .setBorderColor(rcmdReasonStyle.borderColor)
                    .setTextColorNight(rcmdReasonStyle.textColorNight)
                    .setBackgroundColorNight(rcmdReasonStyle.bgColorNight)
                    .setBorderColorNight(rcmdReasonStyle.borderColorNight)
                    .setBackgroundStyle(rcmdReasonStyle.bgStyle)
                    .build(true)
            } else {
                // Hidden in both branches so a tag from an earlier item does not stay on a reused
                // view.
                mRecommendReason.visibility = View.GONE
            }
        } else {
            mRecommendReason.visibility = View.GONE
        }
        // Re-run on every bind for the same reuse reason.
        setupThreePointAnchor(mMore)
    }
}
