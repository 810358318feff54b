/*
 * Builds the feed card shown after an item is disliked, whose close button switches the holder
 * between a collapsed state and an expanded state that lists selectable reasons. The click handler
 * reads item.dislikeState and calls setDislikeState. That method first lets DislikeCard2 apply the
 * state, then changes the button text, rebuilds or hides the reason rows, and swaps the undo
 * button and dividers. Each reason row gets a ReasonClickListener, which passes the chosen reason
 * back to the holder's onDislikeReasonSelected.
 */
package com.bilibili.pegasus.card

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.player.R
import app.player.dpToPx
import app.player.findView
import com.bilibili.magicasakura.widgets.TintLinearLayout
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.magicasakura.widgets.TintView
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.adcommon.basic.model.DislikeReason
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2

class DislikeV3Card : BaseCard<DislikeFeedbackCard, BasicIndexItem>() {
    override val viewType: Int get() = CardTypes2.dislike3()

    companion object {
        fun create(parent: ViewGroup): DislikeV3ViewHolder {
            // Inflates with attachToRoot false, so parent only supplies layout params and the row
            // is left for the list to attach.
            return DislikeV3ViewHolder( LayoutInflater.from(parent.context).inflate(R.layout.bili_pegasus_list_item_dislike_v3, parent, false))
        }
    }

    class DislikeV3ViewHolder(itemView: View): DislikeCard2(itemView) {
        /**
         * Views are looked up on first use, and NONE skips locking, so these must only be touched
         * from the UI thread.
         */
        private val mDividerVertical: TintView by lazy(LazyThreadSafetyMode.NONE) {
            findView<TintView>(R.id.divider_vertical)
        }
        private val mCloseDislike: TintTextView by lazy(LazyThreadSafetyMode.NONE) {findView<TintTextView>(R.id.close_dislike)}
        private val mDividerHorizontal1: TintView by lazy(LazyThreadSafetyMode.NONE) {findView<TintView>(R.id.divider_horizontal_1)}
        private val mReasonLayout: TintLinearLayout by lazy(LazyThreadSafetyMode.NONE) {findView<TintLinearLayout>(R.id.reason_layout)}
        init {
            // States 1 and 2 toggle into each other. Any other state counts as a plain close and
            // is reported through actionHelper, which is skipped when null.
            mCloseDislike.setOnClickListener {
                when (item.dislikeState) {
                    1 -> setDislikeState(2)
                    2 -> setDislikeState(1)
                    else -> actionHelper?.reportCloseDislike(this)
                }
            }
        }
        override fun setDislikeState(state: Int) {
            // The base handling runs first, so the view changes below are layered on whatever
            // DislikeCard2 sets for the same state.
            super.setDislikeState(state)
            if (state == 2) {
                // 1.修改关闭按钮文案
                mCloseDislike.setText(R.string.pegasus_recommend_block_content_reason_return)
                // 2.显示理由列表
                val context = itemView.context
                // Sizes are computed once per call and shared by every row, divider and click
                // listener built below.
                val reasonHorizontalPadding = dpToPx(20f)
                val reasonVerticalPadding = dpToPx(14f)
                // getDimension already returns pixels, which is why the text size is later set
                // with COMPLEX_UNIT_PX instead of being scaled a second time.
                val reasonTextSize = context.resources.getDimension(R.dimen.text_size_subtitle)
                val dividerHeight = dpToPx(0.5f)
                // remove old items first
                mReasonLayout.removeAllViews()
                // Blank names are dropped before indexing, so they neither take one of the six
                // slots nor count toward the divider limit. A null reason list leaves the layout
                // empty but still visible.
                val reasons = dislikeReasons?.filter {
                    !it.name.isNullOrBlank()
                }

                reasons?.forEachIndexed { index, reason ->
                    // at most six reasons are shown
                    if (index > 5) return@forEachIndexed
                    val tv = TintTextView(context).apply {
                        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        setPadding(reasonHorizontalPadding, reasonVerticalPadding, reasonHorizontalPadding, reasonVerticalPadding)
                        text = reason.name
                        maxLines = 1
                        ellipsize = TextUtils.TruncateAt.END
                        gravity = Gravity.CENTER_VERTICAL
                        setTextColorById(R.color.daynight_color_text_body_primary)
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, reasonTextSize)
                        setOnClickListener(ReasonClickListener(reason,this@DislikeV3ViewHolder,context,reasonHorizontalPadding,reasonVerticalPadding,reasonTextSize,dividerHeight))
                    }
                    mReasonLayout.addView(tv)
                    // A divider follows every shown row except the last. With 8 usable reasons, 6
                    // rows are shown and dividers follow indices 0 to 4. With 3, dividers follow
                    // indices 0 and 1.
                    if (index < minOf(reasons.size, 6) - 1) {
                        val dividerH = TintView(context).apply {
                            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight).apply {
                                // The left margin matches the row's text padding, so the divider
                                // lines up with the text and not the card edge.
                                leftMargin = reasonHorizontalPadding
                            }
                            setBackgroundResource(R.color.daynight_color_divider_line_for_white)
                        }
                        mReasonLayout.addView(dividerH)
                    }
                }
                // 3.隐藏撤销按钮
                mUndoDislike.visibility = View.GONE
                // The vertical divider hides with the undo button, and the horizontal divider
                // shows with the reason list.
                mDividerVertical.visibility = View.GONE
                mDividerHorizontal1.visibility = View.VISIBLE
                mReasonLayout.visibility = View.VISIBLE
            } else {
                // 1.修改关闭按钮文案
                mCloseDislike.setText(if (state == 1) R.string.pegasus_recommend_block_content_open_reason else R.string.index_feed_close_dislike)
                // 2.隐藏理由列表
                mDividerHorizontal1.visibility = View.GONE
                mReasonLayout.visibility = View.GONE
                // 3.显示撤销按钮
                mUndoDislike.visibility = View.VISIBLE
                mDividerVertical.visibility = View.VISIBLE
            }
        }

        /**
         * Binds one reason to the holder. A click forwards that reason and the row's context to
         * onDislikeReasonSelected.
         */
        private class ReasonClickListener (
            private val reason: DislikeReason,
            private val holder: DislikeV3ViewHolder,
            private val context: Context,
            private val reasonHorizontalPadding: Int,
            private val reasonVerticalPadding: Int,
            private val reasonTextSize: Float,
            private val dividerHeight: Int
        ): View.OnClickListener {
            override fun onClick(view: View?) {
                 holder.onDislikeReasonSelected(context, reason)
            }
        }
    }
}
