/*
 * Draws a two-option text vote inside a VoteView. updateLayout styles each row's progress bar.
 * updateItem either fully binds a row's texts, clicks and state, or, when given an animator, only
 * sets alphas, title offset and bar progress from showVoteProgress. refreshItems resets every row
 * to transparent labels and empty bars. The rows come from the tag of ll_text_vote. Positions 0
 * and 1 index both that list and voteExtend.options, and each row finds its opposite as 1 -
 * position.
 */
package app.player

import android.animation.ValueAnimator
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingColor
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingId
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingString
import com.bilibili.bplus.followingcard.helper.MathUtils
import com.bilibili.bplus.followingcard.widget.HRoundProgressView
import com.bilibili.bplus.followingcard.widget.vote.ItemState
import com.bilibili.bplus.followingcard.widget.vote.VoteItemCallback
import com.bilibili.bplus.followingcard.widget.vote.VoteView

class VoteItemRenderer(private val voteView: VoteView) : VoteItemCallback(voteView) {

    /**
     * A 28 dp title offset in pixels: titles sit at this offset while a choice is pending and move
     * to 0 once results show.
     */
    private var titleShift = DimensionUtils2.dpToPx(voteView.context, 28f).toFloat()
    /**
     * A 2 dp radius that rounds only a bar's outer corners: left for the first row, right for the
     * others.
     */
    private val cornerRadius = DimensionUtils2.dpToPx(voteView.context, 2f).toFloat()

    override fun updateLayout(layout: VoteView.VoteItemList) {
        // Counts rows in list order, so this styling follows iteration order rather than
        // item.position.
        var index = 0
        for (item in layout.items) {
            val progressView = item.viewHolder
                .findView<View>(FollowingId.tv_vote_progress) as HRoundProgressView
            progressView.setAlpha(0.6f)
            // The first option grows from the right, the second one from the left
            if (index == 0) {
                progressView.setGravityLeft(false)
                progressView.leftTopRadius = cornerRadius
                progressView.leftBottomRadius = cornerRadius
                progressView.rightTopRadius = 0f
                progressView.rightBottomRadius = 0f
            } else {
                progressView.setGravityLeft(true)
                progressView.leftTopRadius = 0f
                progressView.leftBottomRadius = 0f
                progressView.rightTopRadius = cornerRadius
                progressView.rightBottomRadius = cornerRadius
            }
            index++
        }
    }

    /**
     * Throws if the tag is unset or not a VoteItemList; updateItem reads the same tag again for
     * the opposite row.
     */
    override fun getLayout(): VoteView.VoteItemList {
        return voteView.ll_text_vote.tag as VoteView.VoteItemList
    }

    override fun updateItem(layout: VoteView.VoteItem, itemState: ItemState, animator: ValueAnimator?) {
        val position = layout.position
        // The ratio drives both the bar and the label; the label is the percent number followed by
        // the per-cent string.
        val ratio = voteView.getVoteRatio(position)
        val percent = voteView.toPercent(ratio)
        val percentText = SpannableString(percent.toString() +
                voteView.context.resources.getString(FollowingString.following_vote_per_cent))
        val progressView = layout.viewHolder
            .findView<View>(FollowingId.tv_vote_progress) as HRoundProgressView

        if (animator != null) {
            // Progress is read from the view, and the animator only selects this branch. The
            // alphas, title offset and bar progress below all derive from this one value through
            // MathUtils.interpolate, so they move together.
            val process = voteView.showVoteProgress
            layout.viewHolder
                .setAlpha(FollowingId.tv_vote_text_big,
                    MathUtils.interpolate(process, 1f, 0f, 1f, 0f, MathUtils.Linear.OverMax).toFloat())
                .setAlpha(FollowingId.tv_vote_progress_desc,
                    MathUtils.interpolate(process, 0.5f, 0f, 0f, 1f, MathUtils.Linear.OverMax).toFloat())
                .setAlpha(FollowingId.tv_vote_text_small,
                    MathUtils.interpolate(process, 0.5f, 0f, 0f, 1f, MathUtils.Linear.OverMax).toFloat())

            val title = layout.viewHolder
                .findView<View>(FollowingId.tv_vote_text_vote_title)
            title.translationX = MathUtils.interpolate(
                process, 1f, 0f, titleShift, 0f, MathUtils.Linear.OverMax).toFloat()
            progressView.progress =
                MathUtils.interpolate(process, 0f, -1f, 0f, ratio, MathUtils.Linear.OverMax).toFloat()
        } else {
            // Static binding starts from a neutral row: big text opaque, title shifted, and bar
            // empty. Its growth side matches updateLayout: position 0 one way, the other row the
            // other way.
            layout.viewHolder.setAlpha(FollowingId.tv_vote_text_big, 1f)

            val title = layout.viewHolder
                .findView<View>(FollowingId.tv_vote_text_vote_title)
            title.translationX = titleShift
            progressView.setGravityLeft(position != 0)
            progressView.progress = 0f

            // The fake title gets the opposite option's text, so options must hold at least two
            // entries or the !! or the index throws.
            layout.viewHolder
                .setText(FollowingId.tv_vote_text_vote_title, voteView.voteExtend.options!![position].desc)
                .setText(FollowingId.tv_vote_text_vote_title_fake, voteView.voteExtend.options!![1 - position].desc)

            // The opposite row's big text, passed to bindVoteItemClick below; both rows must be in
            // the tagged list.
            val otherVoteSelectView = (voteView.ll_text_vote.tag as VoteView.VoteItemList)
                .items.get(1 - position).viewHolder
                .findView<View>(FollowingId.tv_vote_text_big)

            // In every state, the row and its big text open vote details; selectable states then
            // also hand the same big text to bindVoteItemClick.
            layout.viewHolder.itemView.setOnClickListener { voteView.openVoteDetail() }
            layout.viewHolder
                .findView<View>(FollowingId.tv_vote_text_big)
                .setOnClickListener { voteView.openVoteDetail() }

            when (itemState) {
                // Voted or expired rows show results: title unshifted, small mark following
                // myVotes, and bar filled to the ratio.
                ItemState.OVERDUE_HAS_VOTE,
                ItemState.OVERDUE_NO_VOTE,
                ItemState.HAS_VOTE -> {
                    setVoteTextVisible(layout, true)
                    val title2 = layout.viewHolder
                        .findView<View>(FollowingId.tv_vote_text_vote_title)
                    title2.translationX = 0f
                    updateMyVoteMark(position, layout)
                    bindPercentText(percentText, layout, progressView, ratio, position, false)
                }
                // Rows still choosing hide the labels and show the big text. It is marked selected
                // when mySelectedVotes contains this position, and the title stays shifted.
                ItemState.NO_SELECTED_VOTE,
                ItemState.HAS_SELECTED_VOTE -> {
                    setVoteTextVisible(layout, false)
                    val selected = voteView.isVoted(voteView.voteExtend.mySelectedVotes, position)
                    layout.viewHolder
                        .setVisibility2(FollowingId.tv_vote_text_big, View.VISIBLE)
                        .setSelected(FollowingId.tv_vote_text_big, selected)
                    val title2 = layout.viewHolder
                        .findView<View>(FollowingId.tv_vote_text_vote_title)
                    title2.translationX = titleShift
                    val bigView = layout.viewHolder
                        .findView<View>(FollowingId.tv_vote_text_big)
                    voteView.bindVoteItemClick(bigView, otherVoteSelectView, layout.viewHolder.itemView, null)
                }
                else -> {}
            }
        }
    }

    /**
     * Puts every row into results layout at zero: the percentage and small mark become visible but
     * transparent, and each bar is emptied.
     */
    override fun refreshItems() {
        for (item in getLayout().items) {
            item.viewHolder
                .setAlpha(FollowingId.tv_vote_progress_desc, 0f)
                .setVisibility2(FollowingId.tv_vote_progress_desc, View.VISIBLE)
                .setAlpha(FollowingId.tv_vote_text_small, 0f)
                .setVisibility2(FollowingId.tv_vote_text_small, View.VISIBLE)

            // A null myVotes hides the mark, the same as not having voted for this row.
            val votes = voteView.voteExtend.myVotes
            if (votes == null) {
                item.viewHolder.setVisibility2(FollowingId.tv_vote_text_small, View.INVISIBLE)
            } else if (voteView.isVoted(votes, item.position)) {
                item.viewHolder.setVisibility2(FollowingId.tv_vote_text_small, View.VISIBLE)
            } else {
                item.viewHolder.setVisibility2(FollowingId.tv_vote_text_small, View.INVISIBLE)
            }

            val ratio = voteView.getVoteRatio(item.position)
            val percent = voteView.toPercent(ratio)
            val percentText = SpannableString(percent.toString() +
                    voteView.context.resources.getString(FollowingString.following_vote_per_cent))
            val progressView = item.viewHolder
                .findView<View>(FollowingId.tv_vote_progress) as HRoundProgressView

            // With resetProgress true, the bar gets its color and the label its text, but progress
            // stays at 0 instead of the ratio.
            bindPercentText(percentText, item, progressView, ratio, item.position, true)
            item.viewHolder.itemView.setOnClickListener { voteView.openVoteDetail() }
            item.viewHolder
                .findView<View>(FollowingId.tv_vote_text_big)
                .setOnClickListener { voteView.openVoteDetail() }
        }
    }

    /**
     * The percentage and small mark always take the state opposite to tv_vote_text_big.
     */
    private fun setVoteTextVisible(layout: VoteView.VoteItem, visible: Boolean) {
        layout.viewHolder
            .setVisibility2(FollowingId.tv_vote_progress_desc,
                if (visible) View.VISIBLE else View.INVISIBLE)
            .setVisibility2(FollowingId.tv_vote_text_small,
                if (visible) View.VISIBLE else View.INVISIBLE)
            .setVisible(FollowingId.tv_vote_text_big, !visible)
    }

    private fun updateMyVoteMark(position: Int, layout: VoteView.VoteItem) {
        val votes = voteView.voteExtend.myVotes
        if (votes == null) {
            layout.viewHolder.setVisibility2(FollowingId.tv_vote_text_small, View.INVISIBLE)
        } else if (voteView.isVoted(votes, position)) {
            layout.viewHolder.setVisibility2(FollowingId.tv_vote_text_small, View.VISIBLE)
        } else {
            layout.viewHolder.setVisibility2(FollowingId.tv_vote_text_small, View.INVISIBLE)
        }
    }

    /**
     * Sets the label and picks one color resource for both label and bar; the span size of 10 is
     * in dp because its second argument is true.
     */
    private fun bindPercentText(
        text: SpannableString,
        layout: VoteView.VoteItem,
        progressView: HRoundProgressView,
        ratio: Float,
        position: Int,
        resetProgress: Boolean
    ) {
        // Shrink the trailing percent sign
        text.setSpan(AbsoluteSizeSpan(10, true), text.length - 1, text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        var color = FollowingColor.theme_color_secondary
        val dimColor = FollowingColor.following_color_text_gray
        // The option with fewer votes than the other one is greyed out
        if (voteView.voteExtend.options!![position].cnt < voteView.voteExtend.options!![1 - position].cnt) {
            // With counts 3 and 5, the 3 row turns grey and the 5 row keeps the theme color; equal
            // counts keep both rows themed.
            color = dimColor
        }
        layout.viewHolder
            .setSpannableText(FollowingId.tv_vote_progress_desc, text)
            .setTextColorRes(FollowingId.tv_vote_progress_desc, color)
        // colorId takes the same resource id given to setTextColorRes, so the bar and label match.
        progressView.progress = if (resetProgress) 0f else ratio
        progressView.colorId = color
    }
}
