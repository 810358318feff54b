/*
 * Binds one recommended-season row in a RecyclerView: bind copies a BangumiRecommendSeason into
 * child views looked up once per holder, loading the cover, play and follow counts, the latest
 * episode label, a 15dp follow icon, an optional rating block and an optional colored badge.
 * Because holders are reused across items, the rating and badge blocks set visibility in both
 * branches.
 */
package app.player

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor
import com.bilibili.bangumi.data.page.detail.entity.BangumiRecommendSeason
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import com.bilibili.lib.image.ImageLoader
import com.bilibili.magicasakura.widgets.TintTextView

/**
 * Caches every child view once; the inflated layout must contain all these ids, or construction
 * throws when a lookup returns null into a non-null property.
 */
class RecommendSeasonHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val coverView: ImageView = itemView.findViewById(R.id.cover)
    private val titleView: TextView = itemView.findViewById(R.id.title)

    private val infosView: TextView = itemView.findViewById(R.id.infos)
    private val playsView: TintTextView = itemView.findViewById(R.id.playsTV)
    private val commentsView: TintTextView = itemView.findViewById(R.id.commentsTV)
    private val badgeView: TextView = itemView.findViewById(R.id.badge)
    private val scoreView: TextView = itemView.findViewById(R.id.score)
    private val scoreTextView: TextView = itemView.findViewById(R.id.score_text)
    private val scoreCountView: TextView = itemView.findViewById(R.id.score_count)


    /**
     * Inflates with attachToRoot false because RecyclerView attaches the item view itself; parent
     * only supplies layout params and theme.
     */
    constructor(parent: ViewGroup) : this(LayoutInflater.from(parent.context).inflate(R.layout.bangumi_item_detail_recommend_season, parent, false))


    fun bind(item: BangumiRecommendSeason?) {
        // A null item returns before any view is touched.
        if (item == null) {
            return
        }
        val cover = item.cover
        val newEp = item.newEp
        // Prefers the newest episode's cover, so a season with newEp set shows that episode's art
        // instead of its own cover.
        val url = if (newEp != null) newEp.cover else cover
        ImageLoader.getInstance().loadImageWithListener(url, coverView, ImageLoadMonitor)


        val stat = item.stat
        if (stat != null) {
            playsView.text = CountFormatter2.formatCount(stat.view)
            commentsView.text = CountFormatter2.formatCount(stat.followNum)
        }

        // Without a new episode the label is cleared to an empty string rather than hidden.
        val latestIndexShow = newEp?.indexShow ?: ""
        infosView.text = latestIndexShow

        // both branches use the same follow icon
        val drawableSmall = if (BangumiSeasonHelper.isBangumiType(item.seasonType)) R.drawable.bangumi_vector_follow else R.drawable.bangumi_vector_follow
        val unfollowColor = R.color.daynight_color_text_supplementary_dark
        val updateDrawable = BangumiHelper.createVectorDrawable(itemView.context, drawableSmall, unfollowColor)
        // Sized by hand because setCompoundDrawables, unlike its WithIntrinsicBounds variant,
        // draws with the bounds exactly as set.
        val size = BangumiHelper.dpToPx(itemView.context, 15F)
        updateDrawable.bounds = Rect(0, 0, size, size)
        commentsView.setCompoundDrawables(updateDrawable, null, null, null)

        //评分
        val rating = item.rating
        // The three score views show or hide together, and only for a positive score: scoreNum 8.5
        // shows them, 0f or a missing rating hides them.
        if (rating != null && rating.scoreNum > 0f) {
            scoreView.visibility = View.VISIBLE
            scoreTextView.visibility = View.VISIBLE
            scoreCountView.visibility = View.VISIBLE

            scoreView.text = itemView.context.getString(R.string.bangumi_score_format, rating.scoreNum)
            scoreCountView.text = itemView.context.getString(R.string.bangumi_search_result_rating_count, CountFormatter2.formatCount(rating.peopleCount))
        } else {
            scoreView.visibility = View.GONE
            scoreTextView.visibility = View.GONE
            scoreCountView.visibility = View.GONE
        }


        titleView.text = item.title
        val badge = item.badge
        if (badge.isNullOrEmpty()) {
            badgeView.visibility = View.GONE
        } else {
            badgeView.visibility = View.VISIBLE
            badgeView.text = item.badge
            // Types 0, 1 and 2 choose pink, blue and gold; any other value falls back to pink.
            when (item.badgeType) {
                0 -> badgeView.setBackgroundResource(R.drawable.bangumi_shape_badge_pink)
                1 -> badgeView.setBackgroundResource(R.drawable.bangumi_shape_badge_blue)
                2 -> badgeView.setBackgroundResource(R.drawable.bangumi_shape_badge_gold)
                else -> badgeView.setBackgroundResource(R.drawable.bangumi_shape_badge_pink)
            }
        }

        // Stores the bound item on the row view so code holding only the view can read it.
        itemView.tag = item
    }
}
