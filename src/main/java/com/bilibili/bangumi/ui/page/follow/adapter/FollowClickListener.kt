/*
 * Handles a tap on a followed-season row. In display mode 1 it flips the row's selection through
 * the holder; otherwise it reports a click event named by group type and opens the season detail
 * screen.
 */
package com.bilibili.bangumi.ui.page.follow.adapter

import android.view.View
import app.player.BangumiRouter
import app.player.EventTracker
import com.bilibili.bangumi.data.page.follow.entity.ItemData

class FollowClickListener(private val data: ItemData, private val holder: FollowItemViewHolder2, private val item: ItemData): View.OnClickListener {
    override fun onClick(v: View?) {
        if (holder.displayMode == 1) {
            FollowItemViewHolder2.toggleSelection(holder,true, item)
        } else {
            EventTracker.reportSeasonEvent(if (holder.groupType == 1) {
                "pgc.my-bangumi.0.0.click"
            } else {
                "pgc.my-favorite-cinema.0.0.click"
            }, item.seasonId.toString(), item.followStatus.toString(), null)
            val intent = BangumiRouter.buildDetailIntent(holder.fragment?.context, data.seasonId.toString(), 7, 0, holder.categoryLabel, 0, null)
            // The detail screen is started from the row fragment's parent, so that parent gets the
            // result under request code 1001. If either fragment is null, nothing is started.
            holder.fragment?.parentFragment?.startActivityForResult(intent, 1001)
        }
    }
}
