/*
 * Opens a bottom sheet of follow actions when a row's more button is tapped. The sheet marks the
 * item's current follow type. Choosing a group moves the season through
 * FollowItemViewHolder2.moveGroup, and the unfollow entry reports an event, calls
 * EntranceRepository.toggleFollow and toasts the outcome through the Unsubscribe actions.
 */
package com.bilibili.bangumi.ui.page.follow.adapter

import android.support.v4.app.DialogFragment
import android.view.View
import app.player.BangumiFollowHelper
import app.player.EventTracker
import com.bilibili.bangumi.data.page.entrance.EntranceRepository
import com.bilibili.bangumi.data.page.follow.entity.ItemData
import com.bilibili.bangumi.data.support.follow.BangumiFollowStatus
import com.bilibili.bangumi.ui.widget.bottomsheet.BangumiBottomSheet
import rx.android.schedulers.AndroidSchedulers

class MoreClickListener(private val data: ItemData, private val holder: FollowItemViewHolder2, private val item: ItemData) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The item list depends on whether the row belongs to group 1.
        val sheetItems = BangumiFollowHelper.buildSheetItems(holder.groupType == 1)
        val sheet = BangumiBottomSheet.builder()
                .setSelectedType(BangumiFollowHelper.mapFollowType(item.followStatus))
                .setItems(sheetItems)
                .setShowCancel(true)
                .setOnItemClickListener(object : BangumiBottomSheet.OnItemClickListener {
                    override fun onItemClick(dialogFragment: DialogFragment, view: View, position: Int) {
                        // Positions 1 to 3 pass the same number as the target followType, position
                        // 4 unfollows, and any other position does nothing.
                        when (position) {
                            1 -> {
                                FollowItemViewHolder2.moveGroup(holder, item.seasonId, item.seasonType, 1)
                            }
                            2 -> {
                                FollowItemViewHolder2.moveGroup(holder, item.seasonId, item.seasonType, 2)
                            }
                            3 -> {
                                FollowItemViewHolder2.moveGroup(holder, item.seasonId, item.seasonType, 3)
                            }
                            4 -> {
                                EventTracker.reportSeasonEvent(if (holder.groupType == 1) {
                                    "pgc.my-bangumi.0.unfollow.click"
                                } else {
                                    "pgc.my-favorite-cinema.0.unfollow.click"
                                }, data.seasonId.toString(), holder.itemData?.followStatus.toString(), null)
                                // The result callbacks use the tapped sheet view's context for
                                // their toasts and run on the main thread.
                                EntranceRepository.toggleFollow(true, item.seasonId)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(UnsubscribeSuccessAction<BangumiFollowStatus?>(view), UnsubscribeErrorAction<Throwable>(view))
                            }
                        }
                    }
                })
                .build()
        // The sheet is shown in the row fragment's child fragment manager; with no fragment, a
        // null manager is passed.
        sheet.show(holder.fragment?.childFragmentManager, "")
    }
}
