/*
 * Shows the current user's review row on a season detail page: the season's average score, the
 * user's own star rating, the user's avatar and name, and the short review text. The row is built
 * by one of two companion factories, which inflate a short or a long layout into the same holder.
 * The rating, score, count, avatar and name views are looked up lazily the first time `bind`
 * touches them and then reused on later binds. `bind` picks one of three score states (not aired,
 * scored, no score), then fills the user-specific views. A click anywhere on the row is passed to
 * the listener.
 */
package com.bilibili.bangumi.ui.detail.review

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.player.BangumiHelper
import app.player.CallbackViewHolder
import app.player.CountFormatter2
import app.player.ItemAdapter2
import app.player.ResourceIds2
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import tv.danmaku.biliplayer.features.interact.widgets.ratingbar.ReviewRatingBar
import com.bilibili.base.BiliContext
import com.bilibili.lib.image.ImageLoader

/**
 * `listener` is nullable, so clicks do nothing when no listener was given.
 */
class MineReviewHolder(itemview: View, adapter: ItemAdapter2?,private val listener: ReviewActions?) : CallbackViewHolder(itemview, adapter), View.OnClickListener {

    companion object {
        private val shortLayoutId:Int = ResourceIds2.LayoutIds.bangumi_holder_review_mine_short
        private val longLayoutId:Int = ResourceIds2.LayoutIds.bangumi_holder_review_mine_long

        /**
         * The two factories differ only in the layout they inflate, so `bind` has to work with
         * whichever views that layout contains.
         */
        fun createShortView(parent: ViewGroup?, adapter: ItemAdapter2?, listener: ReviewActions?): CallbackViewHolder {
            val mInflater = LayoutInflater.from(parent?.context)
            val view: View = mInflater.inflate(shortLayoutId, parent, false)
            return MineReviewHolder(view, adapter,listener)
        }

        fun createLongView(parent: ViewGroup?, adapter: ItemAdapter2?, listener: ReviewActions?): CallbackViewHolder {
            val mInflater = LayoutInflater.from(parent?.context)
            val view: View = mInflater.inflate(longLayoutId, parent, false)
            return MineReviewHolder(view, adapter,listener)
        }
    }
    /**
     * Looked up once in `init` and kept nullable: if the inflated layout has no such view, the
     * safe call in `bind` skips setting it.
     */
    private var shortReviewView:TextView? = null
    init {
        shortReviewView = itemview.findViewById(ResourceIds2.Id.tv_short_review_content)
        itemview.setOnClickListener(this)
    }

    /**
     * `findViewById` runs on the first access from `bind`. The cached result is reused each time
     * the holder is rebound.
     */
    private val ratingViewLazy: Lazy<ReviewRatingBar> = lazy {
        itemview.findViewById<ReviewRatingBar>(ResourceIds2.Id.rating)
    }

    private val ratingViewUserLazy: Lazy<ReviewRatingBar> = lazy {
        itemview.findViewById<ReviewRatingBar>(ResourceIds2.Id.rating_user)
    }

    private val tvScoreLazy: Lazy<TextView> = lazy {
        itemview.findViewById<TextView>(ResourceIds2.Id.tv_score)
    }

    private val tvPeopleLazy: Lazy<TextView> = lazy {
        itemview.findViewById<TextView>(ResourceIds2.Id.tv_people)
    }

    private val ivAvatarLazy: Lazy<ImageView> = lazy {
        itemview.findViewById<ImageView>(ResourceIds2.Id.iv_avatar)
    }

    private val tvUserNameLazy: Lazy<TextView> = lazy {
        itemview.findViewById<TextView>(ResourceIds2.Id.tv_user_name)
    }


    /**
     * Every click, whatever view `v` is, asks the listener to open long-review publishing.
     */
    override fun onClick(v: View?) {
        listener?.gotoLongPublish()
    }

    private val ratingView: ReviewRatingBar
        get() = ratingViewLazy.value

    private val ratingUser: ReviewRatingBar
        get() = ratingViewUserLazy.value

    private val tvScore: TextView
        get() = tvScoreLazy.value

    private val tvPeople: TextView
        get() = tvPeopleLazy.value

    private val ivAvatar: ImageView
        get() = ivAvatarLazy.value

    private val tvUserName: TextView
        get() = tvUserNameLazy.value



    fun bind(season: BangumiUniformSeason?, review:BangumiUniformSeason.Review?) {
        // Without an application context, nothing is bound and the views keep whatever they showed
        // before.
        val mContext = BiliContext.application() ?: return
        // The not-aired check comes first, so an unstarted season shows the no-score text even if
        // it already carries a nonzero rating.
        if (season?.publish != null && season.publish.isStarted.not()) {
            //未开播
            tvScore.setText(ResourceIds2.Strings.bangumi_review_no_score)
            tvScore.setTextColor(mContext.getResources()
                    .getColor(ResourceIds2.ColorIds.bangumi_hint_text_color))
            tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            ratingView.rating = 0f
            tvPeople?.setText(ResourceIds2.Strings.bangumi_review_not_in_air)
        } else if (season?.rating != null && season?.rating?.score != 0f) {
            tvScore.text = season?.rating?.score.toString()
            tvScore.setTextColor(mContext.getResources()
                    .getColor(ResourceIds2.ColorIds.sponsor_orange_dark))
            tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            // Only this branch makes the bar visible. The other two branches reset its rating to 0
            // but leave its visibility unchanged.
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

        // Shows 0 stars both when there is no review and when the review has no score.
        ratingUser.rating = if(review != null) review?.score ?: 0f else 0f
        // The avatar is always the logged-in user's, taken from `BangumiHelper`, not from
        // `review`. `ImageLoadMonitor` is the load listener.
        ImageLoader.getInstance().loadImageWithListener(
                BangumiHelper.getUserAvatar(itemView.context),ivAvatar,
                ImageLoadMonitor)

        // For VIP users the name is passed through `highlightText`. Everyone else gets the plain
        // name.
        if (BangumiHelper.isCurrentUserVip()) {
            tvUserName.text = BangumiHelper.highlightText(BiliContext.application() as Context,
                    BangumiHelper.getUserName(itemView.context))
        } else {
            tvUserName.text = BangumiHelper.getUserName(itemView.context)
        }
        // Set to null when there is no review, so a recycled holder does not keep an earlier
        // review's text.
        shortReviewView?.text = if(review != null) review?.shortReview?.reviewContent else null
    }
}
