/*
 * Shows one long review in a list and routes taps on it. bind stores the bean and fills the
 * author, relative time, score, progress, title, body and counts. onClick reads that stored bean,
 * so taps before any non-null bind are ignored. Avatar or name taps open the author's space; any
 * other tap on the row opens the review's url, each after calling the ReviewActions listener.
 */
package com.bilibili.bangumi.ui.detail.review

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.player.BangumiHelper
import app.player.BangumiRouter
import app.player.CallbackViewHolder
import app.player.CountFormatter2
import app.player.ItemAdapter2
import app.player.ResourceIds2
import app.player.TimeFormatter2
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor
import tv.danmaku.biliplayer.features.interact.widgets.ratingbar.ReviewRatingBar
import com.bilibili.lib.image.ImageLoader
import com.bilibili.magicasakura.widgets.TintTextView

class ReviewLongHolder(itemview: View, ird: ItemAdapter2?, private val listener: ReviewActions?) : CallbackViewHolder(itemview, ird), View.OnClickListener {

    private val avatar: ImageView by lazy {
        itemview.findViewById<ImageView>(ResourceIds2.Id.avatar)
    }
    private val name: TextView by lazy {
        itemview.findViewById<TextView>(ResourceIds2.Id.name)
    }
    private val time: TextView by lazy {
        itemview.findViewById<TextView>(ResourceIds2.Id.time)
    }
    private val title: TextView by lazy {
        itemview.findViewById<TextView>(ResourceIds2.Id.title)
    }
    private val like: TintTextView by lazy {
        itemview.findViewById<TintTextView>(ResourceIds2.Id.like)
    }
    private val state: TextView by lazy {
        itemview.findViewById<TextView>(ResourceIds2.Id.state)
    }
    private val desc: TextView by lazy {
        itemview.findViewById<TextView>(ResourceIds2.Id.desc)
    }
    private val comment: TextView by lazy {
        itemview.findViewById<TextView>(ResourceIds2.Id.comment)
    }
    private val rating: ReviewRatingBar by lazy {
        itemview.findViewById<ReviewRatingBar>(ResourceIds2.Id.rating)
    }

    /**
     * Set only by bind; passing null to bind keeps the previous bean and leaves the views
     * unchanged.
     */
    private var currentBean: LongReviewBean? = null

    /**
     * One handler serves all three views and tells them apart by view id in onClick.
     */
    init {
        avatar.setOnClickListener(this)
        name.setOnClickListener(this)
        itemView.setOnClickListener(this)
    }

    fun bind(bean: LongReviewBean?) {
        if (bean != null) {
            currentBean = bean
            ImageLoader.getInstance().loadImageWithListener(bean.author?.avatar, avatar, ImageLoadMonitor)
            if (BangumiHelper.isVipBeanActive(bean.author?.vip)) {
                name.text = BangumiHelper.highlightText(itemView.context, bean.author?.uname)
            } else {
                name.text = bean.author?.uname
            }
            // publishTime is treated as seconds and scaled to milliseconds to match the current
            // time, e.g. 1,700,000,000 becomes 1,700,000,000,000.
            time.text = TimeFormatter2.formatTimeAgo(itemView.context, bean.publishTime * 1000, System.currentTimeMillis())
            rating.setRating(bean.score.toFloat())
            updateState(bean)
            title.text = bean.title
            desc.text = bean.content
            val stat = bean.stat
            // A missing, zero or negative count shows as empty text instead of a number; for
            // example 0 likes gives "" while 1234 goes through CountFormatter2.
            like.text = if ((stat?.likes ?: 0) > 0) CountFormatter2.formatCount(stat?.likes ?: 0) else ""
            comment.text = if ((stat?.reply ?: 0) > 0) CountFormatter2.formatCount(stat?.reply ?: 0) else ""
        }
    }

    private fun updateState(bean: LongReviewBean) {
        // A non-empty progress is shown; otherwise the view is GONE and takes no space in the row.
        if (!TextUtils.isEmpty(bean.progress)) {
            state.text = bean.progress
            state.visibility = View.VISIBLE
        } else {
            state.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        if (currentBean != null) {
            // A tap on the row itself falls to the else branch, because its id matches neither the
            // avatar nor the name.
            if (v.id == ResourceIds2.Id.avatar || v.id == ResourceIds2.Id.name) {
                // A missing author gives mid 0 here, but the author space opens only when an
                // author exists.
                listener?.updateLikeState(false, currentBean?.author?.mid ?: 0L)
                if (currentBean?.author != null) {
                    BangumiRouter.openAuthorSpace(v.context, currentBean?.author?.mid ?: 0L, currentBean?.author?.uname)
                }
            } else {
                listener?.gotoReviewList()
                BangumiRouter.openUri(v.context, currentBean?.url)
            }
        }
    }

    companion object {
        val layoutId = ResourceIds2.LayoutIds.bangumi_holder_review_long

        fun create(group: ViewGroup?, ird: ItemAdapter2?, listener: ReviewActions?): CallbackViewHolder {
            val view = LayoutInflater.from(group?.context)
                    .inflate(layoutId, group, false)
            return ReviewLongHolder(view, ird, listener)
        }
    }
}
