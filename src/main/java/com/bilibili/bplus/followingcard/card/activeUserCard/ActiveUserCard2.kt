/*
 * Adapter that binds each ActiveUsersBean to an avatar cell and opens that user's space on tap.
 * onBindViewHolder loads the user's face image with ic_noface as the placeholder drawable.
 * createViewHolder attaches one click listener to the avatar, which reads the bound item from
 * datas at click time. The click sends a trace event with the user's uid and topicId, then routes
 * to the author space. topicId must be set before clicks happen, or 0 is reported.
 */
package com.bilibili.bplus.followingcard.card.activeUserCard

import android.view.View
import android.view.ViewGroup
import app.player.FollowingCardFragment
import app.player.CardRouter
import com.bilibili.base.BiliContext
import com.bilibili.bplus.followingcard.FollowingCardR
import com.bilibili.bplus.followingcard.helper.ListPositionHelper
import com.bilibili.bplus.followingcard.net.entity.response.ActiveUsersResp.ActiveUsersBean
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.widget.recyclerView.BaseCardAdapter
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class ActiveUserCard2(fragment: FollowingCardFragment) : BaseCardAdapter<ActiveUsersBean>(fragment.context) {

    /**
     * Sent as the args field of the click trace event; stays 0 unless the owner sets it.
     */
    var topicId : Long = 0

    override fun onBindViewHolder(item: ActiveUsersBean, holder: CardViewHolder, payloads: MutableList<Any>) {
        //头像
        if (item.user_info != null) {
            // When user_info is null, nothing is loaded for this item.
            holder.setAllDayImage(FollowingCardR.FollowingId.iv_pic, item.user_info!!.face, FollowingCardR.FollowingDrawable.ic_noface)
        }
    }

    override fun createViewHolder(parent: ViewGroup, datas: MutableList<ActiveUsersBean>): CardViewHolder {
        // Uses the first non-null of context, the parent's context and the application.
        val viewHolder = CardViewHolder.create(context
                ?: (parent.context ?: BiliContext.getApplication()), parent, FollowingCardR.FollowingLayout.item_following_card_active_user_item_pic)

        viewHolder.setOnClicks(View.OnClickListener {
            // The item is looked up only through ListPositionHelper, using the holder's position
            // checked against datas.
            ListPositionHelper.runIfValidPosition(viewHolder, datas) { position: Int ->
                val item = datas[position] as ActiveUsersBean
                var r : Long = 0
                // Without user_info, no event is reported and no navigation happens.
                if (item.user_info != null) {
                    r = item.user_info!!.uid
                    // The trace uses the uid as msg and topicId as args, and it is sent before
                    // navigation starts.
                    FollowingTraceReporter.reportDynamicEvent(
                            FollowDynamicEvent.Builder.eventId("dt_topic_page_active_user_click").pageTab().status().msg("$r").args("$topicId").build())
                    CardRouter.openAuthorSpace(parent.context, r)
                }
            }
        }, FollowingCardR.FollowingId.iv_pic)

        return viewHolder
    }
}
