/*
 * Binds a two-option picture vote inside a VoteView: each option shows an image, a description, an
 * anonymous selection icon and a rounded progress bar that holds that option's share of the votes.
 * updateLayout runs first and puts a GradientMaskDrawable on each image, because updateItem,
 * refreshItems and PicVoteListener all read that drawable back and cast it. When there is no
 * animator, updateItem sets the final look for the given ItemState. When there is one, it sets
 * alphas and progress from voteView.showVoteProgress. refreshItems resets every item's alphas and
 * masks first, so the animated pass starts from a known state.
 */
package app.player

import android.animation.ValueAnimator
import android.view.View
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.helper.MathUtils
import com.bilibili.bplus.followingcard.widget.AllDayImageView
import com.bilibili.bplus.followingcard.widget.HRoundProgressView
import com.bilibili.bplus.followingcard.widget.vote.ItemState
import com.bilibili.bplus.followingcard.widget.vote.VoteItemCallback
import com.bilibili.bplus.followingcard.widget.vote.VoteView

/**
 * Both items index voteExtend.options by position, and each item uses 1 - position to reach the
 * other item, so the code expects exactly two options at positions 0 and 1.
 */
class PicVoteBinder(private val voteView: VoteView) : VoteItemCallback(voteView) {

    override fun getLayout(): VoteView.VoteItemList {
        // The tag on ll_pic_vote must already hold a VoteItemList; any other tag type throws
        // ClassCastException here.
        return voteView.ll_pic_vote.tag as VoteView.VoteItemList
    }

    override fun updateLayout(layout: VoteView.VoteItemList) {
        // Each call gives every item a new overlay drawable, so any mask alphas set earlier are
        // lost until updateItem or refreshItems sets them again.
        layout.items.forEach {
            val progressView = it.viewHolder.findView<HRoundProgressView>(R.id.pic_vote_progress)
            progressView.color = ThemeUtils.tintColor(voteView.context, voteView.resources.getColor(R.color.white))
            // The 6 dp radius is turned into pixels for the current screen density.
            progressView.radius = DimensionUtils2.dpToPx(voteView.context, 6f).toFloat()

            val imageView = it.viewHolder.findView<AllDayImageView>(R.id.siv_pic_vote)
            val overDrawable = GradientMaskDrawable()
            imageView.setOverlayImage(overDrawable)
        }
    }

    override fun updateItem(layout: VoteView.VoteItem, itemState: ItemState, animator: ValueAnimator?) {
        // position is the option index, used both for the vote ratio and for voteExtend.options.
        val selectIndex = layout.position
        val percent = voteView.getVoteRatio(selectIndex)
        val progressDesc = voteView.toPercent(percent)

        val imageView = layout.viewHolder.findView<AllDayImageView>(R.id.siv_pic_vote)!!
        // This cast only holds once updateLayout has installed a GradientMaskDrawable on this
        // image, so updateLayout must run first.
        val overDrawable = imageView.overDrawable!! as GradientMaskDrawable
        val progressView = layout.viewHolder.findView<HRoundProgressView>(R.id.pic_vote_progress)

        // A non-null animator means this is a frame of the result animation; otherwise the item is
        // bound statically from itemState.
        if (animator != null) {
            val progress = voteView.showVoteProgress//表示比例进度
            // Options the user has selected now are split by whether they were also in myVotes
            // before; the anonymous icon fades only for a newly selected option.
            if (voteView.isVoted(voteView.voteExtend!!.mySelectedVotes, selectIndex)) {
                if (null == voteView.voteExtend!!.myVotes || !voteView.isVoted(voteView.voteExtend!!.myVotes!!, selectIndex)) {
                    layout.viewHolder.setAlpha(R.id.iv_pic_vote_anonymous, MathUtils.interpolate(progress, 1f, 0f, 1f, 0f, MathUtils.Linear.OverMax).toFloat())
                }
                // The top mask alpha is derived from progress, so a selected option's highlight
                // mask changes over the animation.
                overDrawable.topAlpha = MathUtils.interpolate(progress, 1f, 0f, 0.5f, 0f, MathUtils.Linear.OverMax).toFloat()
            } else if (voteView.voteExtend!!.myVotes != null && voteView.isVoted(voteView.voteExtend!!.myVotes!!, selectIndex)) {
                //只是之前自己投过票的情况
                layout.viewHolder.setAlpha(R.id.iv_pic_vote_anonymous, MathUtils.interpolate(progress, 1f, 0f, 0f, 1f, MathUtils.Linear.OverMax).toFloat())
            } else {
                // Options the user has not selected use the same icon curve as a newly selected
                // one.
                layout.viewHolder.setAlpha(R.id.iv_pic_vote_anonymous, MathUtils.interpolate(progress, 1f, 0f, 1f, 0f, MathUtils.Linear.OverMax).toFloat())
            }
            layout.viewHolder.setAlpha(R.id.rl_pic_vote_progress, MathUtils.interpolate(progress, 1, 0f, 0f, 1f, MathUtils.Linear.OverMax).toFloat())
                    .setAlpha(R.id.rl_pic_vote_progress, MathUtils.interpolate(progress, 1, 0f, 0f, 1f, MathUtils.Linear.OverMax).toFloat())

            // The bar moves between 0 and this option's vote ratio as progress changes, so each
            // option's bar ends at a different level.
            progressView.progress = MathUtils.interpolate(progress, 1, 0f, 0f, percent, MathUtils.Linear.OverMax).toFloat()
            // The bottom mask is derived from progress, between 0 and 1.
            overDrawable.bottomAlpha = MathUtils.interpolate(progress, 1f, 0f, 0f, 1f, MathUtils.Linear.OverMax).toFloat()
        } else {
            //图片  描述 进度 选项状态
            layout.viewHolder.setAllDayImage(R.id.siv_pic_vote, voteView.voteExtend!!.options!![selectIndex].imgUrl ?: "", R.drawable.bg_placeholder_round5_rect)
            // the fake description holds the other option's text
            layout.viewHolder.setText(R.id.tv_pic_vote_desc, voteView.voteExtend!!.options!![selectIndex].desc)
                    .setText(R.id.tv_pic_vote_desc_fake, voteView.voteExtend!!.options!![1 - selectIndex].desc)
            // The other item's anonymous icon is looked up here so bindVoteItemClick below can
            // receive both icons of the pair.
            val picLayouts = getLayout()
            val otherViewHolder = picLayouts.items[1 - selectIndex].viewHolder
            val otherVoteSelectView = otherViewHolder.findView<View>(R.id.iv_pic_vote_anonymous)
            layout.viewHolder.setAlpha(R.id.iv_pic_vote_anonymous, 1f)
            // Each item and its icon open the vote detail by default; only the selecting states
            // below also pass the views to bindVoteItemClick.
            layout.viewHolder.itemView.setOnClickListener { voteView.openVoteDetail() }
            layout.viewHolder.findView<View>(R.id.iv_pic_vote_anonymous)!!.setOnClickListener { voteView.openVoteDetail() }
            when (itemState) {
                ItemState.HAS_VOTE -> {
                    // If myVotes is null, the icon's visibility and selection are left as they
                    // were.
                    voteView.voteExtend!!.myVotes?.let {
                        if (voteView.isVoted(it, selectIndex)) {
                            layout.viewHolder.setVisibility2(R.id.iv_pic_vote_anonymous, View.VISIBLE)
                                    .setSelected(R.id.iv_pic_vote_anonymous, true)
                        } else {
                            layout.viewHolder.setVisibility2(R.id.iv_pic_vote_anonymous, View.GONE)
                        }
                    }
                    // Once a vote exists, the percent text and the full bar are shown with no top
                    // mask and a fully opaque bottom mask.
                    layout.viewHolder.setVisibility2(R.id.rl_pic_vote_progress, View.VISIBLE)
                            .setText(R.id.tv_pic_vote_progress_desc, progressDesc.toString())
                    progressView.progress = percent
                    overDrawable.topAlpha = 0f
                    overDrawable.bottomAlpha = 1f
                }
                // An expired vote the user took part in is shown the same way as HAS_VOTE.
                ItemState.OVERDUE_HAS_VOTE -> {
                    voteView.voteExtend!!.myVotes?.let {
                        if (voteView.isVoted(it, selectIndex)) {
                            layout.viewHolder.setVisibility2(R.id.iv_pic_vote_anonymous, View.VISIBLE)
                                    .setSelected(R.id.iv_pic_vote_anonymous, true)
                        } else {
                            layout.viewHolder.setVisibility2(R.id.iv_pic_vote_anonymous, View.GONE)
                        }
                    }
                    layout.viewHolder.setVisibility2(R.id.rl_pic_vote_progress, View.VISIBLE)
                            .setText(R.id.tv_pic_vote_progress_desc, progressDesc.toString())
                    progressView.progress = percent
                    overDrawable.topAlpha = 0f
                    overDrawable.bottomAlpha = 1f
                }
                // An expired vote with no vote from the user shows results but never the anonymous
                // icon.
                ItemState.OVERDUE_NO_VOTE -> {
                    layout.viewHolder.setVisibility2(R.id.rl_pic_vote_progress, View.VISIBLE)
                            .setVisibility2(R.id.iv_pic_vote_anonymous, View.GONE)
                            .setText(R.id.tv_pic_vote_progress_desc, progressDesc.toString())
                    progressView.progress = percent
                    overDrawable.topAlpha = 0f
                    overDrawable.bottomAlpha = 1f
                }
                // While the user is still choosing, results are hidden and the icon shows whether
                // this option is in mySelectedVotes.
                ItemState.NO_SELECTED_VOTE, ItemState.HAS_SELECTED_VOTE -> {
                    val isSelected = voteView.isVoted(voteView.voteExtend!!.mySelectedVotes, selectIndex)
                    layout.viewHolder.setVisibility2(R.id.rl_pic_vote_progress, View.GONE)
                            .setVisibility2(R.id.iv_pic_vote_anonymous, View.VISIBLE)
                            .setSelected(R.id.iv_pic_vote_anonymous, isSelected)
                    // PicVoteListener gets the whole item list so it can change the mask of
                    // whichever position is selected or unselected.
                    voteView.bindVoteItemClick((layout.viewHolder.findView<View>(R.id.iv_pic_vote_anonymous))!!, otherVoteSelectView, layout.viewHolder.itemView, PicVoteListener(picLayouts))

                    // The 0.5 top alpha matches what PicVoteListener.onItemSelected sets, so a
                    // bound state and a clicked state look the same.
                    if (isSelected) {
                        overDrawable.topAlpha = 0.5f
                    } else {
                        overDrawable.topAlpha = 0f
                    }
                    overDrawable.bottomAlpha = 0f
                }
                else -> {
                }
            }
        }
    }

    /**
     * Gets every item ready for the animated pass in updateItem: the progress block becomes
     * visible but transparent, and both masks are cleared.
     */
    override fun refreshItems() {
        getLayout().items.forEach { layout ->
            val position = layout.position
            layout.viewHolder.setAlpha(R.id.rl_pic_vote_progress, 0f)
                    .setVisibility2(R.id.rl_pic_vote_progress, View.VISIBLE)
            // The icon's selected state follows myVotes only; a null myVotes counts as no previous
            // vote.
            if (voteView.voteExtend!!.myVotes == null) {
                layout.viewHolder.setSelected(R.id.iv_pic_vote_anonymous, false)
            } else {
                if (voteView.isVoted(voteView.voteExtend!!.myVotes!!, layout.position)) {
                    layout.viewHolder.setSelected(R.id.iv_pic_vote_anonymous, true)
                } else {
                    layout.viewHolder.setSelected(R.id.iv_pic_vote_anonymous, false)
                }
            }
            // An option voted earlier but not selected now has its icon made visible at alpha 0,
            // so the animation can fade it in.
            if (!voteView.isVoted(voteView.voteExtend!!.mySelectedVotes, layout.position)) {
                if (voteView.voteExtend!!.myVotes != null && voteView.isVoted(voteView.voteExtend!!.myVotes!!, layout.position)) {
                    layout.viewHolder.setAlpha(R.id.iv_pic_vote_anonymous, 0f)
                            .setVisibility2(R.id.iv_pic_vote_anonymous, View.VISIBLE)
                }
            }
            // The percent text is set now, so it is already correct when the progress block fades
            // in.
            val percent = voteView.getVoteRatio(position)
            val progressDesc = voteView.toPercent(percent)
            layout.viewHolder.setText(R.id.tv_pic_vote_progress_desc, progressDesc.toString())
            val imageView = layout.viewHolder.findView<AllDayImageView>(R.id.siv_pic_vote)!!
            val overDrawable = imageView.overDrawable!! as GradientMaskDrawable
            overDrawable.topAlpha = 0f
            overDrawable.bottomAlpha = 0f

            (layout.viewHolder.itemView).setOnClickListener { voteView.openVoteDetail() }
            layout.viewHolder.findView<View>(R.id.iv_pic_vote_anonymous)!!.setOnClickListener { voteView.openVoteDetail() }
        }
    }

    /**
     * Updates only the top mask alpha of the item at the clicked position: 0.5 when it is selected
     * and 0 when it is not.
     */
    internal class PicVoteListener(private val layout: VoteView.VoteItemList) : VoteView.VoteItemClickListener {

        override fun onItemSelected(position: Int) {
            setOverlayAlpha(layout, position, 0.5f)
        }

        override fun onItemUnselected(position: Int) {
            setOverlayAlpha(layout, position, 0f)
        }

        /**
         * position must be a valid index into picLayouts.items, and that item must already have
         * its GradientMaskDrawable from updateLayout.
         */
        fun setOverlayAlpha(picLayouts: VoteView.VoteItemList, position: Int, alpha: Float) {
            val imageView = picLayouts.items[position].viewHolder.findView<AllDayImageView>(R.id.siv_pic_vote)!!
            val overDrawable = imageView.overDrawable!! as GradientMaskDrawable
            overDrawable.topAlpha = alpha
        }
    }
}
