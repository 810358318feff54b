/*
 * Binds BangumiRecommendSeason entries to the sidebar's recommend rows, filling in the title, a
 * subtitle of formatted counts and the cover image. setSeasonList replaces the whole list and asks
 * for a full refresh. The item count follows that list. Each bound row carries its season as the
 * view tag and its position under the click1 id, and the sidebar's click listener reads the season
 * tag back.
 */
package com.bilibili.bangumi.player.sidebar

import android.support.v7.widget.RecyclerView
import android.view.View
import app.player.AppResources6
import app.player.CountFormatter2
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor
import com.bilibili.bangumi.data.page.detail.entity.BangumiRecommendSeason
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import com.bilibili.lib.image.ImageLoader
import tv.danmaku.biliplayer.features.sidebar.RecommendItemAdapter

class RecommendSeasonAdapter(
        viewHolderClickListener: View.OnClickListener
) : RecommendItemAdapter(viewHolderClickListener) {

    private var seasonList: List<BangumiRecommendSeason>? = null

    fun setSeasonList(seasonList: List<BangumiRecommendSeason>?) {
        this.seasonList = seasonList
        notifyDataSetChanged()
    }

    /**
     * A null list gives zero rows.
     */
    override fun getItemCount() = seasonList?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RecommendItemAdapter.RecommendViewHolder) {
            // The season is looked up by holder.adapterPosition, not by the position argument.
            val season = seasonList?.get(holder.adapterPosition)
            if (season != null) {
                holder.titleView.text = season.title
                val views = BangumiSeasonHelper.getRecommendViews(season)
                val fans = BangumiSeasonHelper.getRecommendFollowCount(season)
                // The subtitle is the formatted play count, the play-count label, a space, the
                // formatted follower count, and a label that depends on the season type. Season
                // types 1 and 4 get the follow label, and every other type gets the favorite
                // label.
                var viewStr = CountFormatter2.formatCount(views, "0") +
                        holder.titleView.context.getString(AppResources6.StringIds.pgc_sidebar_recommend_adapter_season_play_count) +
                        " " + CountFormatter2.formatCount(fans, "0")
                viewStr += if (season.seasonType == 1 || season.seasonType == 4) {
                    holder.titleView.context.getString(AppResources6.StringIds.pgc_sidebar_recommend_adapter_season_follow_count)
                } else {
                    holder.titleView.context.getString(AppResources6.StringIds.pgc_sidebar_recommend_adapter_season_favorite_count)
                }
                holder.subTitleView.text = viewStr
                ImageLoader.getInstance().loadImageWithListener(
                        BangumiSeasonHelper.getNewEpCover(season),
                        holder.coverView,
                        ImageLoadMonitor
                )
            }
            // The tag is set even when season is null. A recycled row then carries no stale
            // season, and the click listener ignores it.
            holder.itemView.tag = season
        }

        // Storing the position under a separate id lets it sit alongside the default season tag on
        // the same view.
        holder.itemView.setTag(AppResources6.ViewIds.click1, position)
        holder.itemView.setOnClickListener(mItemClickListener)
    }
}
