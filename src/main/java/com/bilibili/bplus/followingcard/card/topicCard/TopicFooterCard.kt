/*
 * Footer "more" card that reports page and click events and then opens a topic by name when
 * tapped. The listener is set again on each bind and captures that bind's card, so a reused holder
 * always acts on the card bound most recently. A null card or null info makes the tap do nothing.
 */
package com.bilibili.bplus.followingcard.card.topicCard

import android.widget.RelativeLayout
import android.view.ViewGroup
import app.player.BaseCardDelegate
import app.player.FollowingCardFragment
import app.player.TrackSource
import com.bilibili.bplus.followingcard.R
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicNewTypeHeaderCard
import com.bilibili.bplus.followingcard.helper.TopicRouter
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingReportPageInfo
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class TopicFooterCard(cardContext: FollowingCardFragment?) : BaseCardDelegate<TopicNewTypeHeaderCard>(cardContext) {

    override fun createViewHolder(parent: ViewGroup, list: MutableList<FollowingCard<TopicNewTypeHeaderCard>>?): CardViewHolder {
        return CardViewHolder.create(context, parent, R.layout.item_following_topicnew_type_footer)
    }

    override fun onBindViewHolder(card: FollowingCard<TopicNewTypeHeaderCard>?, holder: CardViewHolder, payloads: MutableList<Any>) {
        (holder.itemView as RelativeLayout).setOnClickListener {
            card?.cardInfo?.apply {
                FollowingTraceReporter.reportPageInfo(FollowingReportPageInfo("dt_topic_page")
                        .setPageTabRefMsg("", "", topicName)
                        .setJumpFrom("31"))

                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder("dt_mytopic_more_click")
                        .msg(updateNum.toString())
                        .args(topicName)
                        .build())

                // Inside apply, it still refers to the tapped view; cardInfo is non-null here,
                // because apply runs only on a non-null value.
                TopicRouter.openTopicName(it.context, card.cardInfo!!.topicName, card.cardInfo?.topicLink, TrackSource.FROM_MORE)
            }

        }
    }
}
