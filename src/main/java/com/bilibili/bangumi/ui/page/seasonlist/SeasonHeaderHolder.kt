/*
 * Binds one season header row: it formats the year and season number into the title, picks an icon
 * for the season, sets the "more" label, and stores the preview in the item view's tag so a click
 * listener can read it back later. Any exception thrown while binding is logged and not rethrown.
 */
package com.bilibili.bangumi.ui.page.seasonlist

import android.support.annotation.DrawableRes
import android.view.ViewGroup
import app.player.ErrorLogger2
import app.player.HeaderViewHolder
import common.R
import com.bilibili.bangumi.data.page.seasonlist.entity.BangumiSeasonListPrevious

class SeasonHeaderHolder(parent: ViewGroup) : HeaderViewHolder(parent) {

    fun bind(preview: BangumiSeasonListPrevious) {
        with(itemView) {

            try {
                title.text = context.resources.getString(R.string.bangumi_season_list_time, preview.year, preview.season)
                icon.setImageResource(getSeasonIcon(preview.season))
                indicator.setText(R.string.sub_title_more)
                itemView.tag = preview
            } catch (ex: Exception) {
                ErrorLogger2.log(ex)
            }

        }
    }

    @DrawableRes
    private fun getSeasonIcon(season: Int): Int {

        // Only the values 1, 4, 7 and 10 get their own icons; any other value, for example 2,
        // falls back to the first icon.
        return when (season) {
            1 -> {
                R.drawable.bangumi_season_list_ic_season_1
            }
            4 -> {
                R.drawable.bangumi_season_list_ic_season_2
            }
            7 -> {
                R.drawable.bangumi_season_list_ic_season_3
            }
            10 -> {
                R.drawable.bangumi_season_list_ic_season_4
            }
            else -> {
                R.drawable.bangumi_season_list_ic_season_1
            }
        }

    }

}
