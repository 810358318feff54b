/*
 * Shows the season-wide score summary: the numeric score, a star bar and the number of raters,
 * inflated from one fixed layout by `createView`. `bind` uses the same three score states as
 * `MineReviewHolder.bind` (not aired, scored, no score). It also shows the score label only in the
 * scored state. After that, it hides the rater count when the season's rights forbid reviews. The
 * views are looked up lazily on first use and cached for later binds.
 */
package com.bilibili.bangumi.ui.detail.review

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.CallbackViewHolder
import app.player.CountFormatter2
import app.player.ItemAdapter2
import app.player.ResourceIds2
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import tv.danmaku.biliplayer.features.interact.widgets.ratingbar.ReviewRatingBar
import com.bilibili.base.BiliContext

/**
 * This holder has no click handling; it only displays data.
 */
class ScoreReviewHolder(itemview: View, adapter: ItemAdapter2?) : CallbackViewHolder(itemview, adapter)  {

    /**
     * Each lazy view is found on its first access in `bind` and reused after that.
     */
    private val ratingViewLazy: Lazy<ReviewRatingBar> = lazy {
        itemview.findViewById<ReviewRatingBar>(ResourceIds2.Id.rating_review)
    }

    private val tvScoreLazy: Lazy<TextView> = lazy {
        itemview.findViewById<TextView>(ResourceIds2.Id.tv_score)
    }

    private val tvScoreNameLazy: Lazy<TextView> = lazy {
        itemview.findViewById<TextView>(ResourceIds2.Id.tv_score_name)
    }
    private val tvPeopleLazy: Lazy<TextView> = lazy {
        itemview.findViewById<TextView>(ResourceIds2.Id.tv_people)
    }

    private val ratingView: ReviewRatingBar
        get() = ratingViewLazy.value

    private val tvScore: TextView
        get() = tvScoreLazy.value

    private val tvScoreName: TextView
        get() = tvScoreNameLazy.value

    private val tvPeople: TextView
        get() = tvPeopleLazy.value


    fun bind(season: BangumiUniformSeason?) {
        val mContext = BiliContext.application() ?: return
        // Reset to GONE on every bind so that a recycled holder does not keep the label from an
        // earlier scored season. Only the scored branch shows it again.
        tvScoreName.visibility = View.GONE
        // Not-aired takes precedence over any rating the season carries.
        if (season?.publish != null && season.publish.isStarted.not()) {
            //未开播
            tvScore.setText(ResourceIds2.Strings.bangumi_review_no_score)
            tvScore.setTextColor(mContext.getResources()
                    .getColor(ResourceIds2.ColorIds.bangumi_hint_text_color))
            tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            ratingView.rating = 0f
            tvPeople?.setText(ResourceIds2.Strings.bangumi_review_not_in_air)
        } else if (season?.rating != null && season?.rating?.score != 0f) {
            tvScoreName.visibility = View.VISIBLE
            tvScore.text = season?.rating?.score.toString()
            tvScore.setTextColor(mContext.getResources()
                    .getColor(ResourceIds2.ColorIds.sponsor_orange_dark))
            tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            ratingView?.visibility = View.VISIBLE
            ratingView?.rating = season.rating.score.toFloat()
            tvPeople.text = CountFormatter2.formatCount(season.rating.count, "--") + "人"
        } else { //暂无评分
            tvScore.setText(ResourceIds2.Strings.bangumi_review_no_score)
            tvScore.setTextColor(mContext.getResources()
                    .getColor(ResourceIds2.ColorIds.bangumi_hint_text_color))
            tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            ratingView.rating = 0f
            tvPeople.setText(ResourceIds2.Strings.bangumi_review_few)

        }
        // Runs after the score branches and overrides them: the count is hidden only when rights
        // exist and `allowReview` is explicitly false. Null rights keep it visible.
        if (season?.rights != null && season?.rights?.allowReview == false) tvPeople.visibility = View.GONE else tvPeople.visibility = View.VISIBLE
    }

    companion object {
        private val scoreLayoutId:Int = ResourceIds2.LayoutIds.bangumi_holder_review_score

        /**
         * Exposes the fixed layout id, which `createView` also uses to inflate.
         */
        fun getLayoutId(): Int {
            return scoreLayoutId
        }

        /**
         * The view is inflated against `parent` but not attached; attaching is left to the
         * adapter.
         */
        fun createView(parent: ViewGroup?, adapter: ItemAdapter2?): CallbackViewHolder {
            val mInflater = LayoutInflater.from(parent?.context)
            val view: View = mInflater.inflate(getLayoutId(), parent, false)
            return ScoreReviewHolder(view, adapter)
        }
    }
}
